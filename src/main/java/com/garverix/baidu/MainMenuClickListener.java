/*
 * Dispatches each toolbar and menu click by view id; every click first closes any shown popup,
 * then acts on the shared track recorder or on the running map page. Items that need the map do
 * nothing while TrackMapActivity.getInstance() returns null.
 */
package com.garverix.baidu;

import android.content.Intent;
import android.view.View;

import com.garverix.baidu.data.TrackState;

/**
 * Routes the items of MainActivity's track menu, mark menu and main toolbar to the recorder, the
 * map and the pages.
 */
final class MainMenuClickListener implements View.OnClickListener {

	private MainActivity activity;

	MainMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		TrackController recorder = activity.trackRecorder;
		// Null when no map page is running; each branch that uses it checks first, and the record
		// item falls back to the service instead.
		TrackMapActivity map = TrackMapActivity.getInstance();
		// Closed before the switch, so the popup goes away even for ids that reach the default
		// branch.
		activity.closePopupIfShown();
		switch (v.getId()) {
		// 轨迹菜单
		case R.id.rl_toolbar_on:
			// One button cycles three states: not recording starts a recording, paused resumes,
			// and running pauses.
			if (!recorder.isRecording()) {
				if (map != null) {
					map.beginTracking();
				} else {
					// Without a map page, recording is started through the service with the RECORD
					// extra set to true.
					Intent intent = new Intent("intent.garverix.baidu.record_track");
					intent.setClass(activity, GarveRixService.class);
					intent.putExtra("RECORD", true);
					activity.startService(intent);
				}
			} else if (recorder.isPaused()) {
				recorder.resumeRecord();
			} else {
				recorder.pauseRecord();
			}
			break;
		case R.id.rl_toolbar_off:
			// The new-track page saves or discards the recording.
			activity.showTrackInfo(true);
			break;
		case R.id.rl_toolbar_exitbrowse:
			// The recorder leaves browse mode before the map page is shown again.
			recorder.refreshMode();
			activity.updateView(MainTab.MAP);
			break;
		case R.id.rl_toolbar_trackdetail:
			activity.showTrackInfo(false);
			break;
		case R.id.rl_toolbar_tracklist:
			activity.updateView(MainTab.TRACKS);
			break;
		// 标注菜单
		case R.id.rl_toolbar_photomark:
			activity.takePhoto();
			break;
		case R.id.rl_toolbar_waymark:
			activity.addWayMark();
			break;
		case R.id.rl_toolbar_marklist:
			activity.updateView(MainTab.MARKS);
			break;
		case R.id.rl_toolbar_markonoff:
			if (map != null) {
				// Visibility is set to the negation of the track state's synced flag, read at
				// click time.
				map.setMarksVisible(!map.getTrackState().isSynced());
			}
			break;
		// 主工具栏
		case R.id.rl_toolbar_mapmode:
			if (map != null) {
				// The new mode is the opposite of the current one; the same value goes to the map
				// and to the button label, so the two stay in step.
				boolean satellite = !map.getMapViewControl().isSatelliteMode();
				map.setSatellite(satellite);
				activity.setMapModeText(satellite);
			}
			break;
		case R.id.rl_toolbar_lockloc:
			if (map != null) {
				TrackState state = map.getTrackState();
				// Flips the started flag, then updates the label from the value just written.
				state.setStarted(!state.isStarted());
				activity.updateLockLocText(state.isStarted());
			}
			break;
		case R.id.rl_toolbar_setting:
			activity.startActivity(new Intent(activity, SettingActivity.class));
			break;
		case R.id.rl_toolbar_more:
			activity.startActivity(new Intent(activity, MoreActivity.class));
			break;
		default:
			break;
		}
	}
}
