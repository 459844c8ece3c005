/*
 * Forwards an item selection from the map to TrackMapActivity.showPhoto, passing the selected
 * index unchanged.
 */
package com.garverix.baidu;

import com.garverix.baidu.map.ItemSelectListener;

final class MapPageCallback implements ItemSelectListener {
	private TrackMapActivity activity = null;

	MapPageCallback(TrackMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int index) {
		this.activity.showPhoto(index);
	}
}
