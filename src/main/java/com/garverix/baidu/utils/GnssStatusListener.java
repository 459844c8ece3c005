/*
 * Adapts GnssStatus callbacks. A first fix is forwarded to the GpsStatusListener as the old
 * first-fix event, and satellite updates are counted and written into the monitor's shared
 * satellite object.
 */
package com.garverix.baidu.utils;

import android.location.GnssStatus;

/**
 * Brings the GnssStatus events of newer systems, where GpsStatus is not offered, to the same
 * handling as GpsStatusListener.
 */
final class GnssStatusListener extends GnssStatus.Callback {

	private GpsMonitor manager;
	private GpsStatusListener statusListener;

	GnssStatusListener(GpsMonitor manager, GpsStatusListener statusListener) {
		this.manager = manager;
		this.statusListener = statusListener;
	}

	@Override
	public final void onFirstFix(int ttffMillis) {
		statusListener.onGpsStatusChanged(android.location.GpsStatus.GPS_EVENT_FIRST_FIX);
	}

	@Override
	public final void onSatelliteStatusChanged(GnssStatus status) {
		int satellites = status.getSatelliteCount();
		int satellitesForFixed = 0;
		for (int i = 0; i < satellites; i++) {
			if (status.usedInFix(i)) {
				satellitesForFixed++;
			}
		}
		// Reports only on a change: with 8 satellites and 5 used in the fix on two calls in a row,
		// the second call sends nothing.
		if (satellites != manager.satellite.getSatelliteCount()
				|| satellitesForFixed != manager.satellite.getFixedCount()) {
			manager.satellite.setSatelliteCount(satellites);
			manager.satellite.setFixedCount(satellitesForFixed);
			manager.satelliteListener.onSatelliteChanged(manager.satellite);
		}
	}
}
