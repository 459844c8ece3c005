package com.garverix.baidu;

import com.garverix.baidu.map.ZoomMarkListener;

/**
 * Forwards zoom and step requests from the map to the activity.
 */
final class TrackMapCallback implements ZoomMarkListener {
	private TrackMapActivity activity = null;

	TrackMapCallback(TrackMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onZoomRequest() {
		this.activity.checkZoomChanged();
	}

	@Override
	public final void onMarkStep(int step) {
		// The step is passed on unchanged; its sign sets the direction, as with navigateMark(-1) and
		// navigateMark(1) elsewhere.
		this.activity.navigateMark(step);
	}
}
