/*
 * Confirm handler for the export prompt: it closes the prompt and starts the export with the
 * format, track and path held by the owning listener's own owner.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class StartExportListener implements View.OnClickListener
{
	private ExportFormatListener owner;
	private final GeneralDialog confirmDialog;
	
	
	StartExportListener(ExportFormatListener owner, final GeneralDialog dialog)
	{
		this.owner = owner;
		this.confirmDialog = dialog;
	}
	

	@Override
	public final void onClick(final View view)
	{
		// The prompt is dismissed before the export task starts.
		this.confirmDialog.dismiss();
		owner.owner.startExportTask(owner.owner.format, owner.owner.track, owner.owner.exportPath);
	}
}
