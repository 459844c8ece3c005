/*
 * Routes the track info title bar and arrow buttons. Back closes the current activity unless the
 * base info editor holds it. The arrows either step through notes in the editor or move to the
 * neighbouring track.
 */
package com.garverix.baidu;

import android.view.View;

final class TrackInfoClickListener implements View.OnClickListener {

	private TrackInfoActivity activity;

	TrackInfoClickListener(TrackInfoActivity tia) {
		this.activity = tia;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_titlebar_left:
			switch (activity.getCurrentPage()) {
			case BaseInfo:
				// On the base info page the back press goes to the editor first. The activity
				// closes only when handleBack returns true; otherwise the click ends here.
				if (TrackEditActivity.getInstance().handleBack()) {
					break;
				}
				return;
			default:
				break;
			}
			MainActivity.getInstance().closeCurrentActivity();
			break;
		case R.id.bt_trackinfo_switcher_left:
			if (activity.getCurrentPage() == InfoPage.BaseInfo) {
				if (TrackEditActivity.getInstance() != null)
					TrackEditActivity.getInstance().navigateNote(false);
			} else {
				// Outside base info the arrows step through track records by position; bounds are
				// left to selectTrack.
				TrackInfoActivity.selectTrackAt(activity, activity.position - 1);
			}

			break;
		case R.id.bt_trackinfo_switcher_right:
			if (activity.getCurrentPage() == InfoPage.BaseInfo) {
				if (TrackEditActivity.getInstance() != null)
					TrackEditActivity.getInstance().navigateNote(true);
			} else {
				TrackInfoActivity.selectTrackAt(activity, activity.position + 1);
			}

			break;
		}
	}
}
