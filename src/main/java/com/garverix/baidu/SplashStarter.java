/*
 * Runs later from the splash screen, opening the main screen and then finishing the splash so Back
 * does not return to it.
 */
package com.garverix.baidu;

import android.content.Intent;

final class SplashStarter implements Runnable {
	private SplashActivity activity;

	SplashStarter(SplashActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);

		activity.finish();
	}

}
