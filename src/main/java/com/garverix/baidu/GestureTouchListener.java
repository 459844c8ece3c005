/*
 * Passes every touch on its view to the picture viewer's side gesture detector and always reports
 * the event consumed.
 */
package com.garverix.baidu;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener
{
	private PictureViewActivity activity;

	GestureTouchListener(PictureViewActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		this.activity.sideGestureDetector.onTouchEvent(motionEvent);
      	return true;
	}
}
