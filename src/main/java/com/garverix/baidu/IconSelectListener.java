/*
 * Applies a type picked in an icon dialog to the track editor, marking it dirty only when the pick
 * differs from the saved type.
 */
package com.garverix.baidu;

import com.garverix.baidu.view.DialogResultListener;

final class IconSelectListener implements DialogResultListener {
	
	private TrackEditActivity activity;

	IconSelectListener(TrackEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int onResult(Object lhs, Object rhs) {
		this.activity.trackType = (Integer) lhs;
		if (this.activity.trackType != this.activity.trackInfo.getActivityType()) {
			this.activity.dirty = true;
		} else {
			this.activity.dirty = false;
		}
		// The icon and name resources are base IDs offset by the type index.
		this.activity.typeIconView
				.setImageResource(2130837708 + this.activity.trackType);
		this.activity.typeNameView
				.setText(2131230855 + this.activity.trackType);
		return 0;
	}
}
