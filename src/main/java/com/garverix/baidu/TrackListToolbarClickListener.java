/*
 * Routes clicks from the track list's title bar and toolbar to TrackListActivity's static handlers
 * by view id: left and right title buttons, delete, detail, export and browse. Other ids are
 * ignored, and only the left-button handler is called without the activity.
 */
package com.garverix.baidu;

import android.view.View;

final class TrackListToolbarClickListener implements
		android.view.View.OnClickListener {
	private TrackListActivity activity;

	TrackListToolbarClickListener(TrackListActivity AActivity) {
		activity = AActivity;
	}

	@Override
	public final void onClick(View AView) {
		switch (AView.getId()) {
		case R.id.bt_titlebar_left:
			TrackListActivity.onTitleBarLeftClick();
			break;
		case R.id.bt_titlebar_right:
			TrackListActivity.onTitleBarRightClick(activity);
			break;
		case R.id.rl_toolbar_delete:
			TrackListActivity.deleteSelectedTrack(activity);
			break;
		case R.id.rl_tracklist_toolbar_detail:
			TrackListActivity.showSelectedTrackDetail(activity);
			break;
		case R.id.rl_tracklist_toolbar_export:
			TrackListActivity.exportSelectedTrack(activity);
			break;
		case R.id.rl_tracklist_toolbar_browse:
			TrackListActivity.browseSelectedTrack(activity);
			break;
		}
	}
}
