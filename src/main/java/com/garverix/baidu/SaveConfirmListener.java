/*
 * Dismisses the dialog, then saves the track with whichever save method fits a new or an existing
 * track.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * "Yes" of the unsaved-changes dialog: saves, then the pending action runs.
 */
final class SaveConfirmListener implements View.OnClickListener {
	private TrackEditActivity activity;
	private final GeneralDialog dialog;

	SaveConfirmListener(TrackEditActivity activity, GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Dismissed first, so the dialog is gone before the save starts.
		dialog.dismiss();
		if (activity.newTrack)
			TrackEditActivity.saveNewTrack(activity);
		else
			TrackEditActivity.saveTrack(activity);
	}
}
