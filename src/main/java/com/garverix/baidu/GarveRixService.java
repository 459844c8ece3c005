/*
 * Android service that takes control intents by action string and routes them to the app's GPS
 * monitor and track recorder, while static helpers build those intents or pass a location fix on
 * to its listeners. onCreate takes the tracker and GPS monitor from the App singleton, and the
 * service lifecycle runs it before any onStart, so onStart can use both. startAction and
 * requestResetDistance set this class on the intent so it reaches this service, and onStart then
 * matches the action. onDestroy releases the GPS monitor and drops both references.
 */
package com.garverix.baidu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.garverix.baidu.utils.GpsMonitor;
import com.garverix.baidu.utils.GpsCallback;
import com.garverix.baidu.utils.LogTag;

public class GarveRixService extends Service {

	private App app;
	TrackController tracker;
	GpsMonitor gpsMonitor;
	/**
	 * Distance offset held by this service; both resetDistanceOffset and the RESET_ADJUSTDISTANCE
	 * action set it back to zero.
	 */
	float distanceOffset = 0f;

	/**
	 * 全局静态工作方法
	 * 
	 */
	public static void requestResetDistance() {
		Intent intent = new Intent("intent.garverix.baidu.RESET_ADJUSTDISTANCE");
		intent.setClass(App.getInstance(), GarveRixService.class);
		App.getInstance().startService(intent);
	}

	/**
	 * Passes one fix to the LocationDispatcher singleton and to the JourneyActivity instance,
	 * skipping either one whose getInstance returns null.
	 */
	public static void dispatchLocation(int locationType, Location location,
			float distance, boolean report) {
		LocationDispatcher helper = LocationDispatcher.getInstance();
		if (helper != null) {
			helper.onLocationUpdate(location, locationType, distance, report);
		}
		JourneyActivity jActivity = JourneyActivity.getInstance();
		if (jActivity != null) {
			jActivity.showLocation(location);
		}
	}

	public static void startAction(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClass(context, GarveRixService.class);
		context.startService(intent);
	}

	private static void logEvent(String message) {
		App.getInstance().getLogger().log(LogTag.PorterService, message);
	}

	void resetDistanceOffset() {
		distanceOffset = 0.0F;
	}

	/**
	 * Listener given to the GPS monitor on start and restart, created once per service object with
	 * a reference back to it.
	 */
	private GpsCallback gpsListener = new GpsListener(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logEvent("onCreate");
		this.app = App.getInstance();
		this.tracker = this.app.getTrackRecorder();
		this.gpsMonitor = this.app.getLocationHelper();
	}

	@Override
	public void onDestroy() {
		logEvent("onDestroy");
		this.gpsMonitor.release();
		gpsMonitor = null;
		tracker = null;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no action, so nothing is dispatched.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("intent.garverix.baidu.start.gps.monitor")) {
			logEvent("START_GPS_MONITOR");
			this.gpsMonitor.start(this.gpsListener);
			// Once started, the map screen, if it is open, is told whether the monitor has a fix.
			if (TrackMapActivity.getInstance() != null) {
				TrackMapActivity.getInstance().refreshInfo(this.gpsMonitor.isFixed());
			}
		} else if (action.equals("intent.garverix.baidu.stop.gps.monitor")) {
			logEvent("STOP_GPS_MONITOR");
			this.gpsMonitor.stop();
			if (TrackMapActivity.getInstance() != null) {
				TrackMapActivity.getInstance().refreshInfo(this.gpsMonitor.isFixed());
			}
		} else if (action.equals("intent.garverix.baidu.restart.gps.monitor")) {
			logEvent("RESTART_GPS_MONITOR");
			// Restart is a stop followed by a start with the same listener.
			this.gpsMonitor.stop();
			this.gpsMonitor.start(this.gpsListener);
		} else if (action.equals("intent.garverix.baidu.record_track")) {
			// Recording starts only when the RECORD extra is true; a missing extra counts as
			// false, and this branch never stops recording.
			if (intent.getBooleanExtra("RECORD", false)) {
				tracker.startRecord();
			}
		} else if (action.equals("intent.garverix.baidu.RESET_ADJUSTDISTANCE")) {
			// Clears the local offset and resets the query time on the tracker's converter.
			distanceOffset = 0.0F;
			tracker.getConverter().resetQueryTime();
		}
	}
}
