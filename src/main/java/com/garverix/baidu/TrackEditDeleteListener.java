/*
 * Deletes the edited track after confirmation, unless external storage is not writable. It then
 * either closes the editor or removes the track from the track list.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.Toast;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.view.GeneralDialog;

final class TrackEditDeleteListener implements View.OnClickListener {
	
	private final GeneralDialog dialog;
	private TrackEditActivity activity;

	TrackEditDeleteListener(TrackEditActivity activity,
			GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		if(!App.isExternalWritable()){
			Toast.makeText(activity, R.string.pub_storer_invalid,
					Toast.LENGTH_SHORT).show();
			return;
		}
		TrackController controller = App.getInstance().getTrackRecorder();
		// If the recorder is browsing this same track, matched by start time, its mode is
		// refreshed before the track is deleted.
		if ((controller.getMode() == TrackMode.MODE_BROWSE)
				&& (activity.trackInfo.getStartTime().equals(controller
						.getDisplayTrack().getStartTime()))) {
			controller.refreshMode();
		}
		TrackInfo.deleteTrack(activity, activity.trackInfo);
		this.dialog.dismiss();
		if (activity.updateTrack) {
			MainActivity.getInstance().closeCurrentActivity();
		} else {
			TrackInfoActivity.getInstance().removeCurrentTrack();
		}
	}
}
