package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.map.TapResultListener;

/**
 * Handles the result of a map tap.
 */
final class MapVisibilityCallback implements TapResultListener {
	private TrackMapActivity activity = null;

	MapVisibilityCallback(TrackMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTapResult(boolean tapped) {
		// On true, the location popup opens at the last fix. On false, the location popup is
		// hidden and the popup-open flag is cleared.
		if (tapped) {
			TrackMapActivity.openLocationPopup(this.activity, TrackMapActivity
					.toGeoPoint(this.activity.lastLatitude, this.activity.lastLongitude),
					this.activity.locator.getLocation());
		} else if ((this.activity.locationPopup != null) && (this.activity.locationPopup.isShown())) {
				this.activity.locationPopup.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.trackState.setUploaded(false);
		}
	}
}
