package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.map.TapResultListener;

/**
 * Handles the result of a map tap.
 */
final class MapVisibilityCallback implements TapResultListener {
	private TrackMapActivity activity = null;

	MapVisibilityCallback(TrackMapActivity paramTrackMapActivity) {
		this.activity = paramTrackMapActivity;
	}

	@Override
	public final void onTapResult(boolean paramBoolean) {
		// On true, the camera moves to the last touch point at the current scale. On false, the
		// info view is hidden and pager scrolling is turned off.
		if (paramBoolean) {
			TrackMapActivity.moveCamera(this.activity, TrackMapActivity
					.toPoint(this.activity.lastX, this.activity.lastY),
					this.activity.scaleFactor.getValue());
		} else if ((this.activity.infoView != null) && (this.activity.infoView.isShown())) {
				this.activity.infoView.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.markPager.setScrollEnabled(false);
		}
	}
}
