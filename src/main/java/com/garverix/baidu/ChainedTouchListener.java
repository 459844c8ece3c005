/*
 * Chains touch handling in the picture viewer: each event goes first to a wrapped listener, then
 * to the activity's main gesture detector.
 */
package com.garverix.baidu;

import android.view.MotionEvent;
import android.view.View;

final class ChainedTouchListener implements View.OnTouchListener
{
	private final View.OnTouchListener listener;
	private PictureViewActivity activity;

	ChainedTouchListener(PictureViewActivity activity, View.OnTouchListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		this.listener.onTouch(view, motionEvent);
		this.activity.mainGestureDetector.onTouchEvent(motionEvent);
		// The event is always reported as consumed, whatever the wrapped listener returned.
		return true;
	}
}
