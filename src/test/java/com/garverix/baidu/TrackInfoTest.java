/*
 * Opens a saved track from the track list into TrackInfoActivity and drives it. The base info page
 * starts locked; once unlocked it takes a new type and name and saves both to t_track_info. The
 * switchers then step to the neighbouring track and to the statistics page. open turns a tapped
 * row's Intent into a built activity, and stored reads one column back by start time. A second
 * test keeps an earlier info page for the same row and destroys it after the later one opens.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a track opened from the list: base info (lock, name, type, save), statistics, prev/next. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * A track is keyed by the second it started in, so start_time picks out one row. The first
	 * column of that row comes back as text, so activity_type reads as "2".
	 */
	static String stored(String column, String startTime) {
		Cursor c = App.getInstance().getDatabase()
				.query("select " + column + " from t_track_info where start_time='" + startTime + "'");
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * Robolectric only records the start that the row tap asks for, so TrackInfoActivity is built
	 * from that Intent here. Idling afterwards lets work the page posted, such as its first toast,
	 * run.
	 */
	static TrackInfoActivity open(MainActivity main, TrackListActivity list, int row) {
		Intent open = TrackSteps.tapRow(main, list, row);
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class, open).setup().get();
		AppTestSupport.idle(100);
		return info;
	}

	@Test
	public void baseInfoEditsAndSavesThenStatisticsStepThroughTracks() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackListActivity list = TrackSteps.savedTracks(main, "Walk1", "Walk2");
		TrackInfoActivity info = open(main, list, 0);
		TrackEditActivity edit = TrackEditActivity.getInstance();
		// Row 0 is the newest track, Walk2, and it opens read-only with a toast saying so.
		assertEquals("Walk2", edit.nameEdit.getText().toString());
		assertTrue(edit.readOnly);
		assertEquals(main.getString(R.string.trackinfo_readonly_close_prompt), ShadowToast.getTextOfLatestToast());
		// Walk1 follows Walk2 in the list, so the next button is shown.
		assertEquals(View.VISIBLE, info.nextButton.getVisibility());

		TrackSteps.click(edit.getWindow().getDecorView(), R.id.iv_trackinfo_readonly);
		assertFalse(edit.readOnly);
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.ll_trackinfo_type);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_activitytype_list);
		// Tapping item 1 picks the second activity type; it is shown as activity_type2 and saved
		// as "2".
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0);
		assertEquals(main.getString(R.string.activity_type2), edit.typeNameView.getText().toString());
		edit.nameEdit.setText("Hill");
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.rl_toolbar_save);
		String start = edit.trackInfo.getStartTime();
		assertEquals("Hill", stored("name", start));
		assertEquals("2", stored("activity_type", start));
		assertEquals(main.getString(R.string.trackinfo_saved), ShadowToast.getTextOfLatestToast());
		// The new name also reaches the list row behind the info page.
		assertEquals("Hill", ((TextView) list.listView.getAdapter().getView(0, null, list.listView)
				.findViewById(R.id.tv_tracklist_name)).getText().toString());

		// The right switcher steps to the next track in the list, Walk1.
		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_trackinfo_switcher_right);
		assertEquals("Walk1", TrackEditActivity.getInstance().nameEdit.getText().toString());

		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_switcher_statistics);
		assertEquals(InfoPage.Statistics, info.getCurrentPage());
		TrackStatisticsActivity stats = TrackStatisticsActivity.getInstance();
		assertTrue(JourneyTest.text(stats, R.id.tv_statistics_distance).endsWith(" m"));
		// The fixes in TrackSteps.record report 10 m/s, so the maximum speed shows 10 × 3.6 =
		// 36.00 km/h.
		assertEquals("36.00 km/h", JourneyTest.text(stats, R.id.tv_statistics_maxspeed));
		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_trackinfo_switcher_left);
		// The left switcher steps back to the first track, position 0.
		assertEquals(0, info.position);

		// Back finishes the info page and leaves the main activity on the tracks tab.
		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_titlebar_left);
		assertTrue(info.isFinishing());
		assertEquals(MainTab.TRACKS, main.getCurrentMode());
	}

	/** An earlier track page destroyed after the next one opened takes its edit page along; back still closes. */
	@Test
	public void backClosesBaseInfoAfterTheEarlierPageIsDestroyed() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackListActivity list = TrackSteps.savedTracks(main, "Walk1");
		ActivityController<TrackInfoActivity> earlier =
				Robolectric.buildActivity(TrackInfoActivity.class, TrackSteps.tapRow(main, list, 0)).setup();
		TrackInfoActivity info = open(main, list, 0);
		// The earlier page goes through pause, stop and destroy in lifecycle order while the later
		// page stays open.
		earlier.pause().stop().destroy();
		assertEquals(InfoPage.BaseInfo, info.getCurrentPage());

		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_titlebar_left);
		assertTrue(info.isFinishing());
	}
}
