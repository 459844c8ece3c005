package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * "No" of the unsaved-changes dialog: drops the edits, then the pending action runs.
 */
final class SaveDismissListener implements View.OnClickListener {
	private TrackEditActivity activity;
	private final GeneralDialog dialog;

	SaveDismissListener(TrackEditActivity activity, GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The dialog closes first, then discardChanges drops the edits.
		dialog.dismiss();
		TrackEditActivity.discardChanges(activity);
	}
}
