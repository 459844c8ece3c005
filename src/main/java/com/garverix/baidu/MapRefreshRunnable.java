/*
 * Runnable that, when run, stops the activity's photo loader through its stop method.
 */
package com.garverix.baidu;

final class MapRefreshRunnable implements Runnable {
	private TrackMapActivity activity;

	MapRefreshRunnable(TrackMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.photoLoader.stop();
	}
}
