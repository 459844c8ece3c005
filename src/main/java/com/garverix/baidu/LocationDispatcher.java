/*
 * Pushes location updates to whichever compass and map activities are open. The most recently
 * constructed instance is the one getInstance returns, until clearInstance resets it. Each
 * non-null update stores altitude and speed and refreshes info fields around the map's own
 * location handling.
 */
package com.garverix.baidu;

import android.location.Location;
import android.util.Log;

public final class LocationDispatcher {

	private static LocationDispatcher instance = null;
	private double altitude = 0;
	private float speed = 0;

	public LocationDispatcher() {
		instance = this;
	}

	public static LocationDispatcher getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public void onLocationUpdate(Location location, int direction,
			double distance, boolean total) {
		if (location != null) {
			// The altitude is truncated to whole units before storage, e.g. 123.7 becomes 123.0.
			altitude = (int) location.getAltitude();
			speed = location.getSpeed();
			Log.e("CommunicationControl", "altitude=" + altitude + " speed="
					+ speed + " distance=" + distance);
			if (TrackCompassActivity.getInstance() != null) {
				TrackCompassActivity.getInstance().updateInfoField(1);
			}
			if (TrackMapActivity.getInstance() != null) {
				TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
			}
			if (TrackCompassActivity.getInstance() != null) {
				TrackCompassActivity.getInstance().updateInfoField(2);
				TrackCompassActivity.getInstance().updateInfoField(6);
				TrackCompassActivity.getInstance().updateInfoField(5);
				TrackCompassActivity.getInstance().updateInfoField(0);
			}
			if (TrackMapActivity.getInstance() != null) {
				// The map's info values are refreshed both before and after it handles the new
				// location.
				TrackMapActivity.getInstance().onLocationChanged(location, direction,
						total);
				TrackMapActivity.getInstance().updateInfoValue(-1, null, null);
			}
		}
	}
}
