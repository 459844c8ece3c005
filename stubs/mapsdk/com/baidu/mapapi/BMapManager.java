// Stand-in for the map SDK, written for this project: the SDK engine handle. No key check, no network.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private final MKLocationManager locationManager = new MKLocationManager();
	private MKGeneralListener listener = null;
	private boolean started = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
