/*
 * Cancel-button handler for the export confirmation prompt: it logs the cancellation and cancels
 * the prompt, so no export task is started from it.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class CancelExportListener implements View.OnClickListener
{
	private ExportFormatListener owner;
	private final GeneralDialog confirmDialog;


	CancelExportListener(final ExportFormatListener owner, final GeneralDialog dialog)
	{
		this.owner = owner;
		this.confirmDialog = dialog;
	}


	@Override
	public final void onClick(final View view)
	{
		TrackExporter.logInfo("exportTrack->export cancel.");
		this.confirmDialog.cancel();
	}
}
