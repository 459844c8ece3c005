/*
 * Starts recording, opens the journey tab and feeds one TrackSteps fix, then checks the live
 * fields and the track statistics. The text helper reads any TextView of an activity.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the journey tab shows the live fix and the statistics of the recording track. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

	@Test
	public void journeyShowsLiveFixAndTrackStatistics() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackSteps.record(main);
		TrackSteps.click(main.getTabView(), R.id.bt_switcher_journey);
		assertEquals(MainTab.JOURNEY, main.getCurrentMode());
		JourneyActivity journey = JourneyActivity.getInstance();
		assertNotNull(journey);

		TrackSteps.fix(39.9006, 116.4, 12.5f, 155, 8f);
		// 12.5 m/s × 3.6 gives 45.00, while altitude and accuracy show the fix's own 155 m and 8
		// m.
		assertEquals("45.00", text(journey, R.id.tv_journey_speed));
		assertEquals("155.00", text(journey, R.id.tv_journey_altitude));
		assertEquals("8", text(journey, R.id.tv_journey_accuracy));
		// seven fixes 11 m apart, a second between them
		assertEquals("66.", text(journey, R.id.tv_journey_distance).substring(0, 3));
		// The fixes are one second apart with six gaps between them, giving 0:00:06, just as six
		// 11 m gaps give the 66 m distance.
		assertEquals("0:00:06", text(journey, R.id.tv_journey_movingtime));
		assertEquals("37.80 km/h", text(journey, R.id.tv_journey_maxspeed));
		// The extremes of 139 m and 120 m differ from the live 155 m, so these fields come from
		// the recorded points rather than the latest fix.
		assertEquals("139.00 m", text(journey, R.id.tv_journey_maxaltitude));
		assertEquals("120.00 m", text(journey, R.id.tv_journey_minaltitude));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
