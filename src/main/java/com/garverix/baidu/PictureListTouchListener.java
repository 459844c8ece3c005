/*
 * Touch handler on the picture list that never consumes the event, so the list's own touch
 * handling still runs.
 */
package com.garverix.baidu;

import android.view.MotionEvent;
import android.view.View;

final class PictureListTouchListener implements View.OnTouchListener {
	private PictureListActivity activity = null;

	PictureListTouchListener(PictureListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (this.activity.toolbar.isExpanded()) {
			this.activity.toolbar.setExpanded(true);
		}
		return false;
	}
}
