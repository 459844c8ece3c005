/*
 * Turns drags on the compass screen into rotation. onTouch records which view is pressed and feeds
 * every event to a GestureDetector. onScroll rotates the degree image only while the second image
 * view is the pressed one. The rotation angle comes from the drag's current point measured against
 * a fixed center.
 */
package com.garverix.baidu;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class CompassGestureHandler implements GestureDetector.OnGestureListener, View.OnTouchListener {
	// 中心点
	private float center;

	private double startAngle;

	private double lastAngle;

	private double angle;

	private float endDeltaX;

	private float endDeltaY;

	private float startDeltaX;

	private float startDeltaY;

	private GestureDetector gestureDetector;

	private TrackCompassActivity activity;
	
	CompassGestureHandler(TrackCompassActivity activity) {
	    super();
	    this.activity = activity;

		center = 164.0f;
		angle = 0;
		lastAngle = 0;
		startAngle = 0;

		// The detector calls back into this object's On-Gesture methods.
		gestureDetector = new GestureDetector(this);
    }

	@Override
	public final boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {

	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// 仅在按住第二个图像视图时旋转
		if (activity.imageViews[1] == activity.touchedView) {
			startDeltaY = center - e1.getY();
			startDeltaX = e1.getX() - center;

			// The y offset is center minus y, so points above the center come out positive. For
			// example, a point at (264, 64) gives endDeltaX 100 and endDeltaY 100.
			endDeltaY = center - e2.getY();
			endDeltaX = e2.getX() - center;

			angle = TrackCompassActivity.getAngle(endDeltaX, endDeltaY);

			TrackCompassActivity.rotateDegreeImage(activity, (float) angle);
		}

		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {

	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The view is recorded first, so the onScroll that this event may trigger can see it.
		activity.touchedView = v;

		// On release of the second image view the record is cleared, so no later scroll rotates
		// the image until that view is pressed again.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& activity.touchedView == activity.imageViews[1]) {
			activity.touchedView = null;
		}

		// 手势检测
		return gestureDetector.onTouchEvent(event);
	}
	
}
