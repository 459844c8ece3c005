/*
 * Reports network connectivity, asking ConnectivityManager afresh on each isAvailable call.
 */
package com.garverix.baidu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garverix.baidu.App;

/**
 * Tells whether the network is available.
 */
public final class StorageManager {

	private App app;

	public StorageManager(App app) {
		this.app = app;
	}

	public final boolean isAvailable() {
		NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null and counts as unavailable, and so does a network that is
		// not yet connected.
		return info != null && info.isConnected();
	}
}
