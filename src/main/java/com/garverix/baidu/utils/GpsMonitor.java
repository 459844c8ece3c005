package com.garverix.baidu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.garverix.baidu.App;

/**
 * The GPS monitor: registers the GPS listeners on the LocationManager with the intervals of the
 * settings, keeps the fix state, the position, the satellite counts, the recorded distance and
 * moving time, and reports them to the GpsCallback given to start.
 */
public final class GpsMonitor {

	LocationManager locationManager;
	GpsCallback satelliteListener = null;
	DownloadProgress satellite;
	/** elapsedRealtime of the last fix */
	long lastFixTime = 0;

	private App app;
	private Handler handler = new Handler();
	private LocationUpdateListener locationListener = new LocationUpdateListener(this);
	private GpsStatusListener statusListener = new GpsStatusListener(this);
	private GnssStatusListener gnssListener = null;
	private GpsStatus fixStatus = GpsStatus.UNKNOW;
	private Location location = null;
	private boolean monitoring = false;
	private boolean paused = false;
	/** the last accurate fix counted, and its fix time */
	private Location lastCounted = null;
	private long lastCountedTime = 0;
	/**
	 * lastFixTime of the fix last reported; notifyChanged never reports the same fix twice.
	 */
	private long reportedFixTime = 0;
	private float distance = 0;
	/** in milliseconds */
	private long movingTime = 0;

	public GpsMonitor(App app) {
		this.app = app;
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		satellite = new DownloadProgress(this);
	}

	static void logDebug(String msg) {
		App.getInstance().getLogger().debug(LogTag.GpsControl, msg);
	}

	static void logError(String msg) {
		App.getInstance().getLogger().error(LogTag.GpsControl, msg);
	}

	/**
	 * Starts monitoring GPS; the time (seconds), distance (metres) intervals come from the
	 * settings pref_min_timeinterval_key and pref_min_distanceinterval_key.
	 */
	public final void start(GpsCallback callback) {
		// The callback is replaced even while already monitoring, so a second start only changes
		// who is told.
		satelliteListener = callback;
		if (monitoring) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The setting is seconds stored as text: "1" gives 1000 ms. A non-numeric value throws
		// NumberFormatException here.
		long minTime = Long.parseLong(prefs.getString("pref_min_timeinterval_key", "1")) * 1000L;
		float minDistance = Float.parseFloat(prefs.getString("pref_min_distanceinterval_key", "0"));
		logDebug("start->minTime:" + minTime + ", minDistance:" + minDistance);
		monitoring = true;
		// The status is set before updates are requested, so the callback hears SEARCHING or
		// DISABLED first.
		setFixStatus(isProviderEnabled() ? GpsStatus.SEARCHING : GpsStatus.DISABLED);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
				locationListener);
		try {
			locationManager.addGpsStatusListener(statusListener);
		} catch (UnsupportedOperationException e) {
			// Newer systems give the same events only through GnssStatus.
			gnssListener = new GnssStatusListener(this, statusListener);
			locationManager.registerGnssStatusCallback(gnssListener, handler);
		}
		// Posted rather than run, so start returns before the last known location is looked at.
		handler.post(new LastKnownLocationTask(this));
	}

	public final void stop() {
		if (!monitoring) {
			return;
		}
		logDebug("stop");
		monitoring = false;
		locationManager.removeUpdates(locationListener);
		// Only one of the two status listeners was registered; a set gnssListener means it was the
		// GnssStatus one.
		if (gnssListener != null) {
			locationManager.unregisterGnssStatusCallback(gnssListener);
			gnssListener = null;
		} else {
			locationManager.removeGpsStatusListener(statusListener);
		}
		// Once stopped, isFixed is false, so notifyChanged reports nothing.
		setFixStatus(GpsStatus.UNKNOW);
	}

	public final void release() {
		stop();
		// After release, status changes and fixes reach no callback.
		satelliteListener = null;
	}

	public final boolean isMonitoring() {
		return monitoring;
	}

	/** The track timer runs once GPS has a fix. */
	public final boolean isTimerEnabled() {
		return isFixed();
	}

	/** Starts counting distance and moving time from zero. */
	public final void resetLocation() {
		distance = 0;
		movingTime = 0;
		// With no counted fix, the next accurate fix starts a new count instead of adding the jump
		// from the old position.
		lastCounted = null;
	}

	/** While paused, fixes add no distance or moving time; the gap of the pause is not counted. */
	public final void setPaused(boolean paused) {
		this.paused = paused;
		lastCounted = null;
	}

	public final void setDistance(float distance) {
		this.distance = distance;
	}

	/** @param movingTime in milliseconds */
	public final void setMovingTime(long movingTime) {
		this.movingTime = movingTime;
	}

	public final String getStatusText() {
		return "status:" + fixStatus + ", distance:" + distance + ", movingTime:" + movingTime
				+ ", paused:" + paused;
	}

	/** Fixes less accurate than this (metres, setting pref_min_accuracy_key) are not counted. */
	public final float getAccuracyThreshold() {
		// Read on every call, so a changed setting applies from the next fix. "50" metres when
		// unset.
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(app).getString(
				"pref_min_accuracy_key", "50"));
	}

	public final Location getLocation() {
		return location;
	}

	public final Location getLastLocation() {
		return location;
	}

	public final boolean isFixed() {
		return fixStatus == GpsStatus.FIXED;
	}

	public final boolean isLocationActive() {
		return isFixed() && location != null;
	}

	public final DownloadProgress getGpsStatus() {
		return satellite;
	}

	public final boolean hasSpeed() {
		return location != null && location.hasSpeed();
	}

	public final boolean isProviderEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	final void setFixStatus(GpsStatus status) {
		// A status equal to the current one is not reported again.
		if (fixStatus == status) {
			return;
		}
		fixStatus = status;
		if (satelliteListener != null) {
			satelliteListener.onGpsStatusChanged(status);
		}
	}

	/** A null location leaves the position as it is. */
	final void updateLocation(Location location) {
		if (location != null) {
			this.location = location;
		}
	}

	/**
	 * Reports a new fix to the callback once, with the distance and moving time counted from the
	 * accurate fixes.
	 */
	final void notifyChanged() {
		if (satelliteListener == null || location == null || !isFixed()
				|| lastFixTime == reportedFixTime) {
			return;
		}
		reportedFixTime = lastFixTime;
		// A fix without speed counts as moving; only a reported speed of 0 or less counts as
		// stopped.
		boolean moving = !location.hasSpeed() || location.getSpeed() > 0;
		boolean newPiece = false;
		// Inaccurate or paused fixes are still reported, but add nothing and are never a new
		// piece.
		if (!paused && location.getAccuracy() <= getAccuracyThreshold()) {
			// The first accurate fix after a reset or a pause only sets the start point. A stopped
			// fix moves the start point without adding distance or time.
			if (lastCounted != null && moving) {
				distance += lastCounted.distanceTo(location);
				// Counted fixes at lastFixTime 10000 and 13000 ms add 3000 ms.
				movingTime += lastFixTime - lastCountedTime;
			}
			newPiece = moving;
			lastCounted = location;
			lastCountedTime = lastFixTime;
		}
		if (!moving) {
			satelliteListener.onSpeedZero();
		}
		// movingTime is kept in ms and reported in whole seconds, rounded down: 2999 ms is
		// reported as 2.
		satelliteListener.onLocationChanged(location, distance, movingTime / 1000L, newPiece);
	}
}
