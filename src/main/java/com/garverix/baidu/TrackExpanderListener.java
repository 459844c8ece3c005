/*
 * Handles the expander bar on the track map. Next and previous step through the marks with
 * navigateMark and open the result. A tap opens the mark behind the clicked expander view, and the
 * view given at construction decides which source the tap reads: the photo mark list, the promat
 * mark overlay or the way overlay.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;

final class TrackExpanderListener implements ExpanderListener {
	private TrackMapActivity activity = null;
	private final View view;

	TrackExpanderListener(TrackMapActivity activity,
			View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void onPrevious() {
		// Shows whatever navigateMark returns; it is not checked for null here.
		MarkInfo mark = this.activity.navigateMark(-1);
		this.activity.openMarkInfo(mark);
	}

	@Override
	public final void onNext() {
		MarkInfo mark = this.activity.navigateMark(1);
		this.activity.openMarkInfo(mark);
	}

	@Override
	public final void onExpanderClicked() {
		// Ids other than the three expander views do nothing.
		switch (this.view.getId()) {
		default:
			return;
		case R.id.track_lin_expander: {
			// Photo marks are indexed by the last photo id, while the mark and way overlays use their
			// own current index.
			MarkInfo mark = (MarkInfo) this.activity.photoMarks.get(this.activity.trackState.getLastPhotoId());
			this.activity.openMarkInfo(mark);
			return;
		}
		case R.id.map_lin_promat_expander: {
			// The promat item is the one at the overlay's focus index, so an item must hold focus
			// when this expander is tapped.
			MarkExtend mark = ((MarkExtendOverlayItem) this.activity.markOverlay.getItem(
					this.activity.markOverlay.getFocusIndex())).getExtendData();
			this.activity.openMarkInfo(mark);
			return;
		}
		case R.id.map_lin_way_expander: {
			// The way item is the one at the overlay's selected index.
			WayMark mark = ((MarkOverlayItem) this.activity.wayOverlay.getItem(
					this.activity.wayOverlay.getSelectedIndex())).getWayMark();
			this.activity.openMarkInfo(mark);
			return;
		}
		}
	}
}
