package com.garverix.baidu;

import android.content.Context;

import com.garverix.baidu.popup.BaseValueSelector;

/**
 * Value selector that moves the mark pager to the chosen index.
 */
final class IndexSelector extends BaseValueSelector {
	private TrackMapActivity activity = null;

	IndexSelector(TrackMapActivity paramTrackMapActivity, Context paramContext) {
		super(paramContext, (byte) 0);
		this.activity = paramTrackMapActivity;
	}

	@Override
	public final void onSelect(int paramInt) {
		// The pager may not exist yet, in which case the selection is dropped.
		if (this.activity.markPager != null) {
			this.activity.markPager.setCurrentIndex(paramInt);
		}
	}
}
