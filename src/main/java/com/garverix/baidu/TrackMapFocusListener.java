/*
 * Reacts to focus changes on the track map's photo, way and promat overlays. For the overlay that
 * changed, an open popup of that kind is hidden and the track state's uploaded flag is cleared.
 * When an item gains focus, the location popup is hidden, raiseOverlay is called, a popup of the
 * matching kind opens at the item's point, and the mark id goes to selectMarkIndex. A null item
 * runs only the hiding step, and other overlays are ignored.
 */
package com.garverix.baidu;

import android.view.View;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;

final class TrackMapFocusListener implements
        ItemizedOverlay.OnFocusChangeListener {
    private TrackMapActivity activity = null;

    TrackMapFocusListener(TrackMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChanged(ItemizedOverlay overlay,
            OverlayItem item) {
		// Overlays are told apart by identity against the activity's fields, not by type.
		if (overlay == this.activity.photoOverlay) {
			if ((this.activity.photoPopup != null)
					&& (this.activity.photoPopup.isShown())) {
				this.activity.photoPopup.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.trackState.setUploaded(false);
			}
			if (item != null) {
				if ((this.activity.locationPopup != null)
						&& (this.activity.locationPopup.isShown())) {
					this.activity.locationPopup.setVisibility(View.GONE);
				}
				// The overlay codes are 0 for photos, 1 for way marks and 2 for promat marks, as
				// passed in the three branches.
				TrackMapActivity.raiseOverlay(this.activity, 0);
				item.getMarker(1);
				TrackMapActivity.openPhotoPopup(this.activity, item
						.getPoint());
				// The photo mark is taken from the last shown photo index, not from the focused
				// item, so showPhoto must already have run for this photo.
				PhotoMark mark = (PhotoMark) this.activity.photoMarks.get(
						this.activity.trackState.getLastPhotoId());
				TrackMapActivity.selectMarkIndex(this.activity, mark.getMarkId());
			}
		} else if (overlay == this.activity.wayOverlay) {
			if ((this.activity.wayPopup != null)
					&& (this.activity.wayPopup.isShown())) {
				this.activity.wayPopup.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.trackState.setUploaded(false);
			}
			if (item != null) {
				if ((this.activity.locationPopup != null)
						&& (this.activity.locationPopup.isShown())) {
					this.activity.locationPopup.setVisibility(View.GONE);
				}
				// Way overlay items must be MarkOverlayItem, or this cast throws.
				MarkOverlayItem wayItem = (MarkOverlayItem) item;
				TrackMapActivity.raiseOverlay(this.activity, 1);
				TrackMapActivity.openWayPopup(this.activity, item
						.getPoint(), wayItem);
				WayMark mark = wayItem.getWayMark();
				TrackMapActivity.selectMarkIndex(this.activity, mark.getMarkId());
			}
		} else if (overlay == this.activity.markOverlay) {
			// Unlike the other two popups, the promat popup is also removed from the map view, and
			// no invalidate call follows.
			if ((this.activity.promatPopup != null)
					&& (this.activity.promatPopup.isShown())) {
				this.activity.promatPopup.setVisibility(View.GONE);
				this.activity.trackState.setUploaded(false);
				this.activity.mapView
						.removeView(this.activity.promatPopup);
			}
			if (item != null) {
				if ((this.activity.locationPopup != null)
						&& (this.activity.locationPopup.isShown())) {
					this.activity.locationPopup.setVisibility(View.GONE);
				}
				TrackMapActivity.raiseOverlay(this.activity, 2);
				// Promat overlay items must be MarkExtendOverlayItem, or this cast throws.
				MarkExtendOverlayItem extendItem = (MarkExtendOverlayItem) item;
				TrackMapActivity.openPromatPopup(this.activity, item
						.getPoint(), extendItem);
				MarkExtend extend = extendItem.getExtendData();
				TrackMapActivity
						.selectMarkIndex(this.activity, extend.getMarkId());
			}
		}
	}
}
