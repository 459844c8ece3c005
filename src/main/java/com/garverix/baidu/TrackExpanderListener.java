package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkOverlayItem2;

/**
 * Expander callbacks for one info view; the view id chooses the mark list.
 */
final class TrackExpanderListener implements ExpanderListener {
	private TrackMapActivity activity = null;
	private final View view;

	TrackExpanderListener(TrackMapActivity paramTrackMapActivity,
			View paramView) {
		this.activity = paramTrackMapActivity;
		this.view = paramView;
	}

	@Override
	public final void onPrevious() {
		// Shows whatever stepMark returns; it is not checked for null here.
		MarkInfo mark = this.activity.stepMark(-1);
		this.activity.showMarkDetail(mark);
	}

	@Override
	public final void onNext() {
		MarkInfo mark = this.activity.stepMark(1);
		this.activity.showMarkDetail(mark);
	}

	@Override
	public final void onExpanderClicked() {
		switch (this.view.getId()) {
		default:
			return;
		case R.id.track_lin_expander: {
			// Photo marks are indexed by the pager, while the promat and way overlays use their
			// own current index.
			MarkInfo mark = (MarkInfo) this.activity.photoMarks.get(this.activity.markPager.getCurrentIndex());
			this.activity.showMarkDetail(mark);
			return;
		}
		case R.id.map_lin_promat_expander: {
			MarkExtend mark = ((MarkOverlayItem2) this.activity.promatOverlay.getItem(
					this.activity.promatOverlay.getCurrentIndex())).getExtendData();
			this.activity.showMarkDetail(mark);
			return;
		}
		case R.id.map_lin_way_expander: {
			WayMark mark = ((MarkOverlayItem) this.activity.wayOverlay.getItem(
					this.activity.wayOverlay.getCurrentIndex())).getWayMark();
			this.activity.showMarkDetail(mark);
			return;
		}
		}
	}
}
