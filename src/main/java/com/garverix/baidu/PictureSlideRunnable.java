/*
 * Advances a slideshow by one image. It rotates through the activity's pool of slide views, shows
 * the image with a matching in and out animation, then schedules the next position. It stops when
 * view mode is 1, or when a non-repeating show reaches the last position without a user request.
 */
package com.garverix.baidu;

import android.view.View;
import android.view.animation.Animation;

import com.calnelio.ImageViewTouchBase;

final class PictureSlideRunnable implements Runnable {
	private ThumbnailLoadCallback owner;
	private final com.calnelio.ImageData image;
	private final int position;
	private final boolean fromUser;

	PictureSlideRunnable(ThumbnailLoadCallback callback, com.calnelio.ImageData img,
			int pos, boolean user) {
		owner = callback;
		image = img;
		position = pos;
		fromUser = user;
	}

	@Override
	public final void run() {
		if (owner.activity.mViewMode == 1) {
			return;
		}
		int delay = 1;
		if (image.getBitmap() != null) {
			ImageViewTouchBase oldView = owner.activity.mSlideViews[owner.activity.mCurrentIndex];
			owner.activity.mCurrentIndex = owner.activity.mCurrentIndex + 1;
			// The slide views form a ring. With three views the index runs 0, 1, 2, 0.
			if (owner.activity.mCurrentIndex == owner.activity.mSlideViews.length) {
				owner.activity.mCurrentIndex = 0;
			}
			ImageViewTouchBase newView = owner.activity.mSlideViews[owner.activity.mCurrentIndex];
			newView.setVisibility(View.VISIBLE);
			newView.setImageHolder(image, true);
			newView.bringToFront();
			// 随机播放动画
			int i = owner.activity.mTransitionType;
			// A transition type of -1 picks a random index. The same index selects both the in and
			// the out animation, so the pair always matches.
			if (i == -1) {
				i = owner.activity.mRandom.nextInt(owner.activity.mInAnimation.length);
			}
			newView.startAnimation(owner.activity.mInAnimation[i]);
			newView.setVisibility(View.VISIBLE);
			final Animation outAnim = owner.activity.mOutAnimation[i];
			oldView.setVisibility(View.INVISIBLE);
			oldView.startAnimation(outAnim);
			delay = owner.activity.mSlideShowInterval;
		}

		owner.activity.mCurrentPosition = position;
		if (owner.activity.mCurrentPosition == owner.activity.mLastPosition && !fromUser) {
			if (!owner.activity.mRepeat) {
				owner.activity.setViewMode(1);
				return;
			}
			if (owner.activity.mShuffle) {
				owner.activity.shuffle();
			}
		}

		// The position wraps after the last item. For example, position 4 of 5 gives 0.
		final int nextPos = (owner.activity.mCurrentPosition + 1) % owner.activity.mModel.getCount();
		owner.activity.scheduleSlide(nextPos, delay, false);
	}
}
