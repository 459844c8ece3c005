/*
 * Hides the picture viewer's controls on any touch, returning false so the event still reaches
 * other handlers.
 */
package com.garverix.baidu;

import android.view.MotionEvent;
import android.view.View;

final class HideOnTouchListener implements View.OnTouchListener
{
	private PictureViewActivity activity;

	HideOnTouchListener(PictureViewActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		this.activity.hideControls();
		return false;
	}
}
