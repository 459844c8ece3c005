/*
 * Records a track through the title bar's track menu while TrackSteps feeds GPS fixes, and checks
 * the recorder's state, notification 1, the map line, and the t_mark_info and t_track_info rows.
 * The same menu item, rl_toolbar_on, first starts, then pauses, then resumes, so the order of the
 * calls in the test matters. trackMenu and fix are package-visible and reused by SettingsTest.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.garverix.baidu.map.TrackOverlay;
import com.garverix.baidu.view.PopupToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the track menu starts, pauses, resumes and stops a recording fed by GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {

	/**
	 * Every fix here passes the same three extra arguments; only latitude and longitude change.
	 */
	static void fix(double lat, double lon) {
		TrackSteps.fix(lat, lon, 2f, 100, 5f);
	}

	/** Opens the title bar's track menu and clicks one of its items. */
	static void trackMenu(MainActivity main, int item) throws Exception {
		main.findViewById(R.id.bt_titlebar_left).performClick();
		main.markPopup.findContentView(item).performClick();
		// Running the services ensures the recorder work the click starts is done before the
		// caller asserts.
		AppTestSupport.runServices();
	}

	/** Track menu -> stop opens the new-track page; its toolbar's stop saves the track (name, remark, type 3). */
	static void stopAndSave(MainActivity main, String name, String remark) throws Exception {
		trackMenu(main, R.id.rl_toolbar_off);
		assertEquals(MainTab.TRACKINFO, main.getCurrentMode());
		AppTestSupport.idle(100);
		TrackEditActivity edit = TrackEditActivity.getInstance();
		// The default name (and the remark) is light on the page's dark ground.
		for (TextView t : new TextView[] { edit.nameEdit, edit.remarkEdit })
			assertTrue(Color.luminance(t.getCurrentTextColor()) - Color.luminance(edit.getColor(R.color.tracks_page_bg)) > 0.5);
		edit.nameEdit.setText(name);
		edit.remarkEdit.setText(remark);
		// The type picker lists types 1..7, then 0: its third row is type 3.
		edit.findViewById(R.id.ll_trackinfo_type).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_activitytype_list)).performItemClick(null, 2, 2);
		((PopupToolbar) edit.findViewById(R.id.poptb_trackinfo)).findToolbarView(R.id.rl_toolbar_off).performClick();
		AppTestSupport.idle(100);
	}

	/**
	 * Counts the marks of one type for the track with that start time; the tests look at types 0,
	 * 1, 2, 4 and 5.
	 */
	static int marks(String trackTime, int type) {
		Cursor c = App.getInstance().getDatabase().query(
				"select count(*) from t_mark_info where track_time=? and mark_type=?",
				new String[] { trackTime, String.valueOf(type) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void recordPauseResumeStopAndSave() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackController recorder = App.getInstance().getTrackRecorder();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		fix(30.0, 120.0);

		// The first click starts recording and posts notification 1.
		trackMenu(main, R.id.rl_toolbar_on);
		assertTrue(recorder.isRecording());
		String start = recorder.getRecordingTrack().getStartTime();
		assertNotNull(shadowOf(nm).getNotification(1));

		// The fixes step about 111 m north each, 0.001 degrees of latitude. Even from 30.001 to
		// 30.003 the distance is about 222 m, above the 200 checked below.
		fix(30.001, 120.0);
		fix(30.002, 120.0);
		fix(30.003, 120.0);
		assertEquals(1, marks(start, 1));
		assertTrue(marks(start, 0) >= 1);
		assertTrue(recorder.getRecordingTrack().getDistance() > 200);
		assertEquals(2, recorder.getRecordingTrack().getMovingTime());
		TrackOverlay line = ReflectionHelpers.getField(TrackMapActivity.getInstance(), "lineOverlay");
		assertTrue(line.getPointCount() >= 2);

		// The second click pauses the recording and writes one type-4 mark; notification 1 then
		// shows the paused text.
		trackMenu(main, R.id.rl_toolbar_on);
		assertTrue(recorder.isPaused());
		assertEquals(1, marks(start, 4));
		assertEquals(main.getString(R.string.trackctl_recordpause), RegisterUpgradeTest.text(nm, 1).toString());
		float paused = recorder.getRecordingTrack().getDistance();
		// A fix taken while paused leaves the distance unchanged within 0.01.
		fix(30.01, 120.0);
		assertEquals(paused, recorder.getRecordingTrack().getDistance(), 0.01);

		// The third click resumes, and the first fix after it writes the type-5 mark and clears
		// the waiting-resume flag.
		trackMenu(main, R.id.rl_toolbar_on);
		assertFalse(recorder.isPaused());
		fix(30.011, 120.0);
		assertEquals(1, marks(start, 5));
		assertFalse(recorder.isWaitingResume());

		// Saving ends the recording, removes notification 1, goes back to the map tab, stores the
		// name, remark and type 3 in the track row, and writes one type-2 mark.
		stopAndSave(main, "Walk", "by the lake");
		assertFalse(recorder.isRecording());
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals(MainTab.MAP, main.getCurrentMode());
		Cursor c = App.getInstance().getDatabase().query(
				"select name, remark, activity_type from t_track_info where start_time=?", new String[] { start });
		assertTrue(c.moveToFirst());
		assertEquals("Walk", c.getString(0));
		assertEquals("by the lake", c.getString(1));
		assertEquals(3, c.getInt(2));
		c.close();
		assertEquals(1, marks(start, 2));
	}
}
