package com.garverix.baidu;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles gestures on the picture view; a double tap toggles the remark.
 */
final class PictureGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	private PictureViewActivity activity = null;

	PictureGestureListener(PictureViewActivity paramPictureActivity) {
		this.activity = paramPictureActivity;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent paramMotionEvent) {
		// The first double tap clears the prompt flag so the hint is not shown again.
		if (this.activity.sysPrefs.getBoolean("PictureViewDoubleRemarkPrompt", false)) {
			SharedPreferences.Editor editor = this.activity.sysPrefs.edit();
			editor.putBoolean("PictureViewDoubleRemarkPrompt", false);
			editor.commit();
		}
		this.activity.setNoteMode(!this.activity.isNoteMode());
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		// Scroll and tap events are reported as consumed.
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return true;
	}
}
