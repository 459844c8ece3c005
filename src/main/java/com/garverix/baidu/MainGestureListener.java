package com.garverix.baidu;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the picture: a tap ends the slideshow or shows the controls, a double tap zooms in
 * at the point or back out, a drag pans the zoomed picture and a sideways fling goes to the next
 * or previous picture. Input is ignored while the activity is stopped.
 */
final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final PictureViewActivity activity;

	MainGestureListener(PictureViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * True only while the activity runs outside the slideshow. Every gesture except the plain
	 * single tap needs this.
	 */
	private boolean viewing() {
		return !activity.stopped && activity.mViewMode != PictureViewActivity.VIEW_MODE_SLIDE;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The two tap handlers split by mode. This one acts only in the slideshow, and
		// onSingleTapConfirmed acts only outside it.
		if (activity.stopped || activity.mViewMode != PictureViewActivity.VIEW_MODE_SLIDE) {
			return false;
		}
		activity.setViewMode(1);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (!viewing()) {
			return false;
		}
		activity.showControls();
		activity.scheduleHide();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (!viewing()) {
			return false;
		}
		ImageViewTouch view = activity.mImageView;
		// Above 2x a double tap zooms back out. At 2x or below it zooms in at the tapped point.
		if (view.getScale() > 2.0f) {
			view.resetZoom();
		} else {
			view.zoomToPoint(e.getX(), e.getY());
		}
		activity.updateZoomButtons();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Only a zoomed picture pans. At scale 1 or less the drag is not consumed.
		if (!viewing() || activity.mImageView.getScale() <= 1.0f) {
			return false;
		}
		// GestureDetector reports distances as old minus new position, so they are negated to move
		// with the finger.
		activity.mImageView.adjustPosition(-distanceX, -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Paging needs an unzoomed picture, so it cannot clash with panning, and a mostly
		// horizontal fling.
		if (!viewing() || activity.mImageView.getScale() > 1.0f
				|| Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		// A fling to the left brings the next picture.
		activity.navigateBy(velocityX < 0 ? 1 : -1);
		return true;
	}
}
