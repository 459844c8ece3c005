/*
 * Discards the current recording on confirmation: the recorder stops with false, zero, empty and
 * null arguments, then the dialog closes and the main activity closes the current screen.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class TrackEditDiscardListener implements View.OnClickListener {

	private final GeneralDialog dialog;
	private TrackEditActivity activity;

	TrackEditDiscardListener(TrackEditActivity activity,
			GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		App.getInstance().getTrackRecorder()
				.stopRecord(false, 0, "", "", null);
		this.dialog.dismiss();
		MainActivity.getInstance().closeCurrentActivity();
	}
}
