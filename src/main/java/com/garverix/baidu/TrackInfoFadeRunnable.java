/*
 * Fades the previous and next buttons out over 500 ms. It then posts the hide step after the same
 * 500 ms, so the buttons become invisible as the fade ends.
 */
package com.garverix.baidu;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

final class TrackInfoFadeRunnable implements Runnable {
	private TrackInfoActivity activity;

	TrackInfoFadeRunnable(TrackInfoActivity tia) {
		activity = tia;
	}

	@Override
	public final void run() {
		// Cancels any pending hide step so it cannot overlap this fade.
		activity.handler.removeCallbacks(activity.hideRunnable);
		AnimationSet fadeSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(500L);
		fadeSet.addAnimation(alphaAnimation);
		// Only buttons that are shown get animated, and one shared animation set drives both.
		if (activity.prevButton.isShown()) {
			activity.prevButton.startAnimation(fadeSet);
		}
		if (activity.nextButton.isShown()) {
			activity.nextButton.startAnimation(fadeSet);
		}
		activity.handler.postDelayed(activity.hideRunnable, 500L);
	}
}
