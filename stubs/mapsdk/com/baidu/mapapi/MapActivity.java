// Stand-in for the map SDK, written for this project: an Activity that hosts a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mapManager = null;

	/** Ties this activity's maps to the engine handle; returns false when there is none. */
	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
