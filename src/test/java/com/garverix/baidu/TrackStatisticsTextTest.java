/*
 * Checks the text formats of TrackInfo and MarkInfo. An empty track shows "--" for its speed and
 * altitude figures. A filled track comes back from a Parcel with the values set before writing.
 * Distances, durations, speeds, altitudes and coordinates are rendered in fixed formats.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.MarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The statistics texts of the journey, statistics and list pages, a track handed on in a parcel, and the
 * coordinates of the map panel, compass and mark info.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStatisticsTextTest {

	@Test
	public void statisticsTextsAndParcelRoundTrip() {
		TrackInfo empty = new TrackInfo();
		assertEquals("--", empty.getMaxSpeedText());
		assertEquals("--", empty.getMaxAltitudeText());
		assertEquals("--", empty.getAverageSpeedText());
		assertEquals("--", empty.getMovingAverageSpeedText());

		TrackInfo t = new TrackInfo();
		t.setStartTime("2014-05-03 08:30:00");
		t.setName("Walk");
		t.setDistance(2500f);
		t.setDurationTime(3725);
		t.setMovingTime(1800);
		t.setMaxSpeed(5f);
		t.setMaxAltitude(120.5);
		t.setMinAltitude(-3);
		t.setActivityType(3);
		Parcel p = Parcel.obtain();
		t.writeToParcel(p, 0);
		// Writing leaves the parcel's position at its end, so it is reset to 0 before reading
		// back.
		p.setDataPosition(0);
		TrackInfo back = (TrackInfo) TrackInfo.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals("2.50 km", back.getDistanceText());
		// 3725 s is 1 h 2 min 5 s, and the moving time of 1800 s is 30 min.
		assertEquals("1:02:05", back.formatDuration());
		assertEquals("0:30:00", back.formatMovingTime());
		// 5 m/s × 3.6 = 18.00 km/h.
		assertEquals("18.00 km/h", back.getMaxSpeedText());
		// The average uses the whole duration: 2500 m / 3725 s ≈ 0.671 m/s, × 3.6 ≈ 2.42 km/h. The
		// moving average uses 1800 s: 1.389 m/s × 3.6 = 5.00 km/h.
		assertEquals("2.42 km/h", back.getAverageSpeedText());
		assertEquals("5.00 km/h", back.getMovingAverageSpeedText());
		assertEquals("120.50 m", back.getMaxAltitudeText());
		assertEquals("-3.00 m", back.getMinAltitudeText());
		assertEquals(3, back.getActivityType());
		assertEquals("Walk", back.getName());
		assertEquals("2014-05-03", back.formatStartTime("yyyy-MM-dd"));
		// Below 1000 m a track's distance keeps two decimals in metres. The static formatDistance
		// shows 999.9 as "999", dropping the fraction rather than rounding.
		assertEquals("999.50 m", withDistance(999.5f).getDistanceText());
		assertEquals("999 m", TrackInfo.formatDistance(999.9));
		// 2.5 m/s × 3.6 = 9.00 km/h.
		assertEquals("9.00 km/h", TrackInfo.formatSpeed(2.5f));
	}

	/** Seconds that round up to 60 carry into the minutes. */
	@Test
	public void coordinatesCarryRoundedSeconds() {
		MarkInfo mark = new MarkInfo();
		// 34.35° is exactly 34°21′ and 113.9° is 113°54′. The expected 0.00″ shows that seconds
		// which round to 60 are carried into the minutes rather than shown as 60.00″.
		mark.setLatitude(34.35);
		mark.setLongitude(113.9);
		// TrackInfo's static formatters and a MarkInfo's own formatters must give the same text.
		for (String[] texts : new String[][] { { TrackInfo.formatLatitude(34.35), TrackInfo.formatLongitude(113.9) },
				{ mark.formatLatitude(), mark.formatLongitude() } }) {
			assertEquals("34°21′0.00″N", texts[0]);
			assertEquals("113°54′0.00″E", texts[1]);
		}
	}

	private static TrackInfo withDistance(float d) {
		TrackInfo t = new TrackInfo();
		t.setDistance(d);
		return t;
	}
}
