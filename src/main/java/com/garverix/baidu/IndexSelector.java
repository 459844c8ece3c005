package com.garverix.baidu;

import android.content.Context;

import com.garverix.baidu.orientation.BaseValueSelector;

/**
 * Value selector that moves the current photo index to the chosen value.
 */
final class IndexSelector extends BaseValueSelector {
	private TrackMapActivity activity = null;

	IndexSelector(TrackMapActivity activity, Context context) {
		super(context, (byte) 0);
		this.activity = activity;
	}

	@Override
	public final void onSelect(int value) {
		// The track state may not exist yet, in which case the selection is dropped.
		if (this.activity.trackState != null) {
			this.activity.trackState.setLastPhotoId(value);
		}
	}
}
