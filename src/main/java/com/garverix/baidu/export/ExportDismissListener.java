/*
 * Forwards a dialog's dismissal to the owning TrackExporter by calling its clearExportDialog
 * method.
 */
package com.garverix.baidu.export;

import android.content.DialogInterface;

final class ExportDismissListener implements DialogInterface.OnDismissListener
{
	private TrackExporter owner;
	
	ExportDismissListener(TrackExporter exporter)
 	 {
  		owner = exporter;
 	 }

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		owner.clearExportDialog();
	}
}
