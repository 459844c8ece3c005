/*
 * Shares the activity's handler and hideRunnable with HideRunnable, so each run restarts one fade
 * and the hide that follows it.
 */
package com.garverix.baidu;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

/**
 * Fades the mark info switchers out over 500 ms, then posts hideRunnable to hide them.
 */
final class HideSwitcherTask implements Runnable {
	private MarkInfoActivity activity;

	HideSwitcherTask(MarkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Removing the pending hide first means a repeated run leaves one hide, fired 500 ms after
		// the latest fade.
		activity.handler.removeCallbacks(activity.hideRunnable);
		AnimationSet fadeSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(500L);
		fadeSet.addAnimation(alphaAnimation);
		if (activity.leftSwitcher.isShown()) {
			activity.leftSwitcher.startAnimation(fadeSet);
		}
		if (activity.rightSwitcher.isShown()) {
			activity.rightSwitcher.startAnimation(fadeSet);
		}
		// This delay must match the fade duration, so the switchers turn invisible just as the
		// fade ends.
		activity.handler.postDelayed(activity.hideRunnable, 500L);
	}
}
