package com.garverix.baidu.utils;

import android.location.Location;

/**
 * Receives what the GPS monitor (GpsMonitor) learns: fixes, fix state and satellite counts.
 */
public interface GpsCallback {
	/**
	 * Called just before onLocationChanged, for a fix whose reported speed is 0 or less.
	 */
	void onSpeedZero();

	/**
	 * @param distance distance recorded since the last reset, in metres
	 * @param movingTime moving time since the last reset, in seconds
	 * @param isNewPiece the fix is an accurate move that extends the track
	 */
	void onLocationChanged(Location location, float distance, long movingTime, boolean isNewPiece);

	void onGpsStatusChanged(GpsStatus status);

	void onSatelliteChanged(DownloadProgress satellites);
}
