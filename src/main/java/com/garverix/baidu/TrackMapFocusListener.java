package com.garverix.baidu;

import android.view.View;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkOverlayItem2;

/**
 * Routes focus changes from the three mark overlays of the track map; each overlay clears its own
 * info view before the newly focused item is shown.
 */
final class TrackMapFocusListener implements
        ItemizedOverlay.OnFocusChangeListener {
    private TrackMapActivity activity = null;

    TrackMapFocusListener(TrackMapActivity paramTrackMapActivity) {
        this.activity = paramTrackMapActivity;
    }

    @Override
    public final void onFocusChanged(ItemizedOverlay paramItemizedOverlay,
            OverlayItem paramOverlayItem) {
		// Overlays are told apart by identity, so each must be the same instance the activity
		// holds in its field.
		if (paramItemizedOverlay == this.activity.photoOverlay) {
			if ((this.activity.photoInfoView != null)
					&& (this.activity.photoInfoView.isShown())) {
				this.activity.photoInfoView.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.markPager.setScrollEnabled(false);
			}
			// A null item means focus was lost, so only the hiding above runs.
			if (paramOverlayItem != null) {
				if ((this.activity.infoView != null)
						&& (this.activity.infoView.isShown())) {
					this.activity.infoView.setVisibility(View.GONE);
				}
				TrackMapActivity.setActiveTab(this.activity, 0);
				paramOverlayItem.getMarker(1);
				TrackMapActivity.moveToPoint(this.activity, paramOverlayItem
						.getPoint());
				// The photo mark is taken from the pager's current index, not from the focused
				// item, so the pager must already point at this photo.
				PhotoMark mark = (PhotoMark) this.activity.photoMarks.get(
						this.activity.markPager.getCurrentIndex());
				TrackMapActivity.selectMark(this.activity, mark.getMarkId());
			}
		} else if (paramItemizedOverlay == this.activity.wayOverlay) {
			if ((this.activity.wayInfoView != null)
					&& (this.activity.wayInfoView.isShown())) {
				this.activity.wayInfoView.setVisibility(View.GONE);
				this.activity.mapView.invalidate();
				this.activity.markPager.setScrollEnabled(false);
			}
			if (paramOverlayItem != null) {
				// This checks wayInfoView again, which the block above already hid.
				if ((this.activity.wayInfoView != null)
						&& (this.activity.wayInfoView.isShown())) {
					this.activity.wayInfoView.setVisibility(View.GONE);
				}
				// Way overlay items must be MarkOverlayItem, or this cast throws.
				MarkOverlayItem localMarkOverlayItem = (MarkOverlayItem) paramOverlayItem;
				TrackMapActivity.setActiveTab(this.activity, 1);
				TrackMapActivity.moveToWay(this.activity, paramOverlayItem
						.getPoint(), localMarkOverlayItem);
				WayMark mark = localMarkOverlayItem.getWayMark();
				TrackMapActivity.selectMark(this.activity, mark.getMarkId());
			}
		} else if (paramItemizedOverlay == this.activity.promatOverlay) {
			if ((this.activity.promatInfoView != null)
					&& (this.activity.promatInfoView.isShown())) {
				this.activity.promatInfoView.setVisibility(View.GONE);
				this.activity.markPager.setScrollEnabled(false);
				// Unlike the other overlays, the promat info view is also detached from the map
				// view.
				this.activity.mapView
						.removeView(this.activity.promatInfoView);
			}
			if (paramOverlayItem != null) {
				if ((this.activity.infoView != null)
						&& (this.activity.infoView.isShown())) {
					this.activity.infoView.setVisibility(View.GONE);
				}
				TrackMapActivity.setActiveTab(this.activity, 2);
				// Promat overlay items must be MarkOverlayItem2, or this cast throws.
				MarkOverlayItem2 localMarkOverlayItem2 = (MarkOverlayItem2) paramOverlayItem;
				TrackMapActivity.showPromat(this.activity, paramOverlayItem
						.getPoint(), localMarkOverlayItem2);
				MarkExtend extend = localMarkOverlayItem2.getExtendData();
				TrackMapActivity
						.selectMark(this.activity, extend.getMarkId());
			}
		}
	}
}
