package com.garverix.baidu;

import android.view.View;
import android.view.animation.Animation;

import com.calnelio.ImageViewTouchBase;

/**
 * One slideshow step: it swaps to the next image view with an in/out animation and then schedules
 * the following image.
 */
final class PictureSlideRunnable implements Runnable {
	private PictureLoadCallback owner;
	private final com.calnelio.GalleryImage image;
	private final int position;
	private final boolean fromUser;

	PictureSlideRunnable(PictureLoadCallback callback, com.calnelio.GalleryImage img,
			int pos, boolean user) {
		owner = callback;
		image = img;
		position = pos;
		fromUser = user;
	}

	@Override
	public final void run() {
		// State 1 means the slideshow has stopped, so a step queued before the stop does nothing.
		if (owner.activity.slideState == 1) {
			return;
		}
		// Default delay before the next step. It is raised to slideDelay only when a bitmap was
		// really shown, so missing images are skipped almost at once.
		int transitionAnimationIndex = 1;
		if (image.getBitmap() != null) {
			ImageViewTouchBase oldView = owner.activity.imageViews[owner.activity.currentViewIndex];
			// The image views form a ring: with 3 views the index goes 0, 1, 2, 0.
			owner.activity.currentViewIndex = owner.activity.currentViewIndex + 1;
			if (owner.activity.currentViewIndex == owner.activity.imageViews.length) {
				owner.activity.currentViewIndex = 0;
			}
			ImageViewTouchBase newView = owner.activity.imageViews[owner.activity.currentViewIndex];
			newView.setVisibility(View.VISIBLE);
			newView.setImage(image, true);
			newView.bringToFront();
			// 随机播放动画
			int i = owner.activity.transitionIndex;
			// A transition index of -1 means a random pick; the in and out arrays share an index,
			// so they must be the same length.
			if (i == -1) {
				i = owner.activity.random.nextInt(owner.activity.inAnimations.length);
			}
			newView.startAnimation(owner.activity.inAnimations[i]);
			newView.setVisibility(View.VISIBLE);
			final Animation outAnim = owner.activity.outAnimations[i];
			oldView.setVisibility(View.INVISIBLE);
			oldView.startAnimation(outAnim);
			transitionAnimationIndex = owner.activity.slideDelay;
		}

		owner.activity.currentPosition = position;
		// Only automatic steps stop at stopPosition; a slide started by the user is never stopped
		// here.
		if (owner.activity.currentPosition == owner.activity.stopPosition && !fromUser) {
			if (!owner.activity.repeat) {
				owner.activity.setSlideState(1);
				return;
			}
			if (owner.activity.restartOnRepeat) {
				owner.activity.restartSlides();
			}
		}

		// Wraps to the first image: with 5 images, position 4 leads to 0. A count of zero would
		// throw here.
		final int nextPos = (owner.activity.currentPosition + 1) % owner.activity.imageList.getCount();
		owner.activity.showNextImage(nextPos, transitionAnimationIndex);
	}
}
