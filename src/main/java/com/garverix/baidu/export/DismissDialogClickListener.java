/*
 * Closes the dialog it was constructed with on any click, with no other effect.
 */
package com.garverix.baidu.export;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class DismissDialogClickListener implements View.OnClickListener
{
	private TrackImportActivity activity;
	private final GeneralDialog dialog;

	DismissDialogClickListener(TrackImportActivity activity,
			GeneralDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		dialog.dismiss();
	}
}
