/*
 * Gesture handler for the picture viewer: a double tap toggles the activity's note mode, while
 * scroll and single-tap events are consumed with no other action.
 */
package com.garverix.baidu;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class PictureGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	private PictureViewActivity activity = null;

	PictureGestureListener(PictureViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		// The first double tap clears the PictureViewDoubleRemarkPrompt preference, so later taps
		// skip this write; commit saves the change synchronously.
		if (this.activity.sysPrefs.getBoolean("PictureViewDoubleRemarkPrompt", false)) {
			SharedPreferences.Editor editor = this.activity.sysPrefs.edit();
			editor.putBoolean("PictureViewDoubleRemarkPrompt", false);
			editor.commit();
		}
		this.activity.setNoteMode(!this.activity.isNoteMode());
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
