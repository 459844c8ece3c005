package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: mark menu -> add way mark saves a way mark at the current fix, shown on the map and in the list. */
@RunWith(RobolectricTestRunner.class)
public class AddWayMarkTest {

	@Test
	public void addsWayMarkAtCurrentFix() throws Exception {
		MainActivity main = MarkSteps.recordWithFix(30.0, 120.0);
		MarkSteps.addWayMark(main, "bridge");

		Cursor c = App.getInstance().getDatabase().query(
				"select remark,latitude,t_way_mark.track_time,address from t_way_mark,t_mark_info"
						+ " where t_way_mark.id=t_mark_info.id", null);
		assertTrue(c.moveToFirst());
		assertEquals("bridge", c.getString(0));
		assertEquals(30.001, c.getDouble(1), 1e-6);
		// A way mark carries the start time of the track being recorded.
		assertEquals(main.trackRecorder.getRecordingTrack().getStartTime(), c.getString(2));
		// No address looked up yet: stored empty, not as the word "null".
		assertEquals("", c.getString(3));
		c.close();

		// Switches to the map page, whose way overlay must then hold the one new mark.
		main.findViewById(R.id.bt_switcher_map).performClick();
		assertEquals(1, TrackMapActivity.getInstance().wayOverlay.size());

		WayMarkListActivity list = MarkSteps.openWayMarkList(main);
		assertEquals(1, list.listView.getAdapter().getCount());
	}
}
