/*
 * Last step of the button fade: makes the previous and next buttons invisible while keeping their
 * layout space.
 */
package com.garverix.baidu;

import android.view.View;

final class TrackInfoHideRunnable implements Runnable {
	private TrackInfoActivity activity;

	TrackInfoHideRunnable(TrackInfoActivity tia) {
		activity = tia;
	}

	@Override
	public final void run() {
		activity.prevButton.setVisibility(View.INVISIBLE);
		activity.nextButton.setVisibility(View.INVISIBLE);
	}
}
