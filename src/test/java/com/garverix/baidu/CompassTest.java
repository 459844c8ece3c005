/*
 * Drives the compass tab end to end under Robolectric with native graphics, so the dial's bitmap
 * holds real pixels. An orientation sensor is added to the shadow sensor manager before the main
 * activity starts. The test then checks the layout, a drag on the degree ring, and the text fields
 * after a GPS fix and a satellite status. Last it checks the dial's turn after two sensor events,
 * reading its private compassBitmap and rotation fields by reflection.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the compass tab turns its dial with the orientation sensor and shows the fix's fields. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest {

	@Test
	public void dialFollowsSensorAndFieldsShowFix() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The same Sensor object is passed to both later events, because the shadow delivers an
		// event only to listeners registered for that sensor.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		MainActivity main = AppTestSupport.startMain();
		TrackSteps.click(main.getTabView(), R.id.bt_switcher_compass);
		assertEquals(MainTab.COMPASS, main.getCurrentMode());
		TrackCompassActivity compass = TrackCompassActivity.getInstance();
		assertNotNull(compass);
		assertEquals("--", JourneyTest.text(compass, R.id.compass_tv_speed));
		// The dial and each value below it stand whole on the screen, with no scrolling.
		for (int id : new int[] { R.id.speed_compass, R.id.copass_tv_orientation, R.id.compass_tv_accuracy, R.id.compass_tv_speed,
				R.id.compass_tv_altitude, R.id.compass_tv_statellite, R.id.compass_tv_longitude, R.id.compass_tv_latitude }) {
			View v = compass.findViewById(id);
			Rect r = new Rect();
			// getGlobalVisibleRect is true when any part of the view shows, so the rect's height
			// must also equal the view's height for a half-clipped view to fail.
			assertTrue(v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.height() == v.getHeight());
		}
		// A touch dragged on the ring from its top to its upper right turns it to 45°.
		int[] at = new int[2];
		compass.findViewById(R.id.speed_compass_degree).getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		// All four events share down time t and come 50 ms apart, forming one gesture. The
		// coordinates are offsets from the ring's window position, so the check holds wherever the
		// layout puts the ring.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 164, at[1] + 40, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 220, at[1] + 45, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + 264, at[1] + 64, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + 264, at[1] + 64, 0));
		assertEquals(45f, compass.rotation, 0.01f);

		// The fix's 12.5 m/s shows as 12.5 × 3.6 = 45.00 km/h, while the 155 m altitude and 8 m
		// accuracy appear as given.
		TrackSteps.fix(39.9006, 116.4, 12.5f, 155, 8f);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		GnssStatus.Builder sky = new GnssStatus.Builder();
		for (int i = 1; i <= 7; i++) {
			// Seven satellites are added and only svids 1 to 5 are marked used in the fix, yet the
			// field expects 7, so it counts every satellite in the status.
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, i <= 5, false, 0f, false, 0f);
		}
		shadowOf(lm).simulateGnssStatus(sky.build());
		AppTestSupport.idle(100);
		assertEquals("8 m", JourneyTest.text(compass, R.id.compass_tv_accuracy));
		assertEquals("45.00 km/h", JourneyTest.text(compass, R.id.compass_tv_speed));
		assertEquals("155.00 m", JourneyTest.text(compass, R.id.compass_tv_altitude));
		assertEquals("7", JourneyTest.text(compass, R.id.compass_tv_statellite));
		// 116.4° is 116° plus 0.4 × 60 = 24′ exactly, so the seconds are 0.00.
		assertEquals("116°24′0.00″E", JourneyTest.text(compass, R.id.compass_tv_longitude));
		// 0.9006 × 60 = 54.036′, which leaves 0.036 × 60 ≈ 2.16″. The regex accepts any hundredths
		// digit to absorb float rounding.
		assertTrue(JourneyTest.text(compass, R.id.compass_tv_latitude).matches("39°54′2\\.1\\d″N"));

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 30f, 0f, 0f }).build());
		CompassView dial = (CompassView) compass.findViewById(R.id.speed_compass);
		// The dial's art shows its turn: it differs from itself turned by 180°.
		Bitmap art = ReflectionHelpers.getField(dial, "compassBitmap");
		int w = art.getWidth(), h = art.getHeight(), odd = 0;
		// Every 5th column and row is sampled, and each sample is compared with its point
		// reflection through the centre, where it would land after a 180° turn.
		for (int x = 0; x < w; x += 5) for (int y = 0; y < h; y += 5) if (art.getPixel(x, y) != art.getPixel(w - 1 - x, h - 1 - y)) odd++;
		// About w*h/25 pixels are sampled, so this asks that over a tenth of them differ. For a
		// 200×200 bitmap that is 1600 samples, of which more than 160 must differ.
		assertTrue(odd > w * h / 250);
		assertEquals(30f, (Float) ReflectionHelpers.getField(dial, "rotation"), 0f);
		assertEquals("北偏东 30°", JourneyTest.text(compass, R.id.copass_tv_orientation));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 200f, 0f, 0f }).build());
		assertEquals(200f, (Float) ReflectionHelpers.getField(dial, "rotation"), 0f);
		// 200° lies 200 − 180 = 20° past south, so the label switches to the south-based form with
		// 20°.
		assertEquals("南偏西 20°", JourneyTest.text(compass, R.id.copass_tv_orientation));

		TrackSteps.click(main.getTabView(), R.id.bt_switcher_map);
	}
}
