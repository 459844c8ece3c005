/*
 * Records a track "Walk" with one way mark and saves it, then starts a second recording elsewhere.
 * It browses "Walk" first from the track list and then from its track info page, and finally exits
 * browse. Each stage checks the mode, the mark and way overlays, the line, the distance shown and
 * the map's view, and the exit checks that the recording's own state returns.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.garverix.baidu.map.TrackOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: a saved track browsed on the map from the track list and track info; exit browse returns to the recording. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTrackTest {

	/**
	 * Points of the track line, taken from the first map overlay; 0 if that overlay isn't a
	 * TrackOverlay.
	 */
	static int linePoints(TrackMapActivity map) {
		return map.overlays.get(0) instanceof TrackOverlay ? ((TrackOverlay) map.overlays.get(0)).getPointCount() : 0;
	}

	/**
	 * The text before the first space, so "1.25 km" gives "1.25"; text with no space throws.
	 */
	static String number(String text) {
		return text.substring(0, text.indexOf(' '));
	}

	/** The info panel's centre slot (distance by default). */
	static String distanceShown(TrackMapActivity map) {
		return ((android.widget.TextView) map.findViewById(R.id.map_tv_center_dialog_vlaues)).getText().toString();
	}

	/** The user drags the map by (dx, dy) pixels. */
	static void drag(TrackMapActivity map, int dx, int dy) {
		// A down at (100, 100), then a move and an up at (100+dx, 100+dy), 50 ms apart, then 100
		// ms of idling for the map to react.
		long t = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		AppTestSupport.idle(100);
	}

	@Test
	public void browseSavedTrackThenExitToRecording() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackMapActivity map = TrackMapActivity.getInstance();
		// the saved track "Walk": start, a way mark "gate", end
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		TrackSteps.fix(39.9005, 116.4005, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "gate");
		TrackSteps.fix(39.9010, 116.4010, 2f, 100, 5f);
		TrackSteps.stopAndSave(main, "Walk");
		// Saving may leave the saved track on show; leaving browse makes the next start record
		// afresh.
		if (main.trackRecorder.getMode() == TrackMode.MODE_BROWSE) {
			TrackSteps.trackMenu(main, R.id.rl_toolbar_exitbrowse);
		}
		// a new recording somewhere else (a track is known by its start second: the clock moves on first)
		Thread.sleep(1100);
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9500, 116.4500, 2f, 100, 5f);
		TrackSteps.fix(39.9505, 116.4500, 2f, 100, 5f);

		// track list: pick "Walk" and browse it
		TrackSteps.trackMenu(main, R.id.rl_toolbar_tracklist);
		TrackListActivity list = (TrackListActivity) main.getLocalActivityManager().getCurrentActivity();
		TrackSteps.tapRow(main, list, 0);
		TrackSteps.click(list.getWindow().getDecorView(), R.id.rl_tracklist_toolbar_browse);
		// Lets the track load and draw on the main looper before the checks.
		AppTestSupport.idle(3000);
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertEquals(TrackMode.MODE_BROWSE, main.trackRecorder.getMode());
		// The browsed track shows its start and end marks, and its line holds at least its three
		// fixes.
		assertEquals(2, map.markOverlay.size());
		assertEquals(map.getString(R.string.track_trakc_start), ((MarkExtendOverlayItem) map.markOverlay.getItem(0)).getSnippet());
		assertEquals(map.getString(R.string.track_trakc_end), ((MarkExtendOverlayItem) map.markOverlay.getItem(1)).getSnippet());
		assertEquals(1, map.wayOverlay.size());
		assertEquals("gate", ((MarkOverlayItem) map.wayOverlay.getItem(0)).getWayMark().getRemark());
		assertTrue(linePoints(map) >= 3);
		// The panel shows the track's distance number without its unit.
		assertEquals(number(main.trackRecorder.getDisplayTrack().getDistanceText()), distanceShown(map));
		assertTrue(map.mapViewControl.getBoundsChecker().isPointVisible(TrackMapActivity.toGeoPoint(39.9005, 116.4005)));
		// Any loading progress dialog must be closed by now.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}

		// track info -> browse of the shown track: the map goes back to its end
		com.garverix.baidu.data.MarkExtend end = ((MarkExtendOverlayItem) map.markOverlay.getItem(1)).getExtendData();
		// Moves the map off the track so that re-centring on its end can be seen.
		drag(map, 150, 150);
		TrackSteps.trackMenu(main, R.id.rl_toolbar_tracklist);
		list = (TrackListActivity) main.getLocalActivityManager().getCurrentActivity();
		// tapRow returns the Intent the row started, which is used here to build the track info
		// activity.
		ActivityController<TrackInfoActivity> info = Robolectric.buildActivity(TrackInfoActivity.class,
				TrackSteps.tapRow(main, list, 0)).setup();
		TrackSteps.click(TrackEditActivity.getInstance().getWindow().getDecorView(), R.id.rl_tracklist_toolbar_browse);
		assertTrue(info.get().isFinishing());
		// Finishes the lifecycle of the info activity that browse closed.
		info.pause().stop().destroy();
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertEquals(TrackMapActivity.toGeoPoint(end.getCalibrationLatitude(), end.getCalibrationLongitude()),
				map.mapView.getMapCenter());
		assertEquals(2, map.markOverlay.size());

		// exit browse: the recording's own line and start mark come back
		TrackSteps.trackMenu(main, R.id.rl_toolbar_exitbrowse);
		AppTestSupport.idle(3000);
		assertEquals(map.getString(R.string.track_exit_browse), ShadowToast.getTextOfLatestToast());
		assertEquals(TrackMode.MODE_RECORDING, main.trackRecorder.getMode());
		// Back on the recording: only its start mark, at the second recording's first fix (39.95),
		// and no way marks.
		assertEquals(1, map.markOverlay.size());
		assertEquals(0, map.wayOverlay.size());
		assertEquals(number(main.trackRecorder.getRecordingTrack().getDistanceText()), distanceShown(map));
		assertEquals(39.95, ((MarkExtendOverlayItem) map.markOverlay.getItem(0)).getExtendData().getLatitude(), 1e-6);
	}
}
