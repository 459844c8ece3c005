/*
 * When the import dialog goes away, stops any running import work and clears the dialog's loaded
 * track and backup file.
 */
package com.garverix.baidu.export;

import android.content.DialogInterface;

/**
 * 导入对话框消失监听器
 */
final class ImportDismissListener implements DialogInterface.OnDismissListener
{
	/** 所有者 */
	private ImportProcessDialog owner;
	
	
	ImportDismissListener(final ImportProcessDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		// With an importer present, quitting the looper first ends the check thread's loop before
		// the importer and resources are released.
		if (this.owner.importer != null)
		{
			this.owner.looper.quit();
			this.owner.clearImporter();
			this.owner.releaseResources();
			this.owner.handler = null;
			this.owner.looper = null;
		}
		
		this.owner.trackInfo = null;
		this.owner.clearBackupFile();
	}
}
