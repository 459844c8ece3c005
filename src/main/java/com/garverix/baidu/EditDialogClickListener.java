/*
 * Click handler that dismisses the given GeneralDialog, whichever view raised the click.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class EditDialogClickListener implements View.OnClickListener {
	private TrackEditActivity activity = null;
	private final GeneralDialog dialog;

	EditDialogClickListener(TrackEditActivity activity,
			GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
