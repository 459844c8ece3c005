package com.garverix.baidu;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.garverix.baidu.utils.AddressResolver;

/**
 * Writes an edited note into the single mark given: extend first, then photo, then way. The others
 * are expected to be null.
 */
final class NoteEditCallback implements AddressCallback {
	private final AddressResolver callback;
	private final MarkExtend extend;
	private final int position;
	private final PhotoMark photoMark;
	private TrackMapActivity activity = null;
	private final WayMark wayMark;

	NoteEditCallback(TrackMapActivity paramTrackMapActivity, int paramInt,
			MarkExtend paramMarkExtend, PhotoMark paramPhotoMark, WayMark paramWayMark,
			AddressResolver paramAddressResolver) {
		this.activity = paramTrackMapActivity;
		this.position = paramInt;
		this.extend = paramMarkExtend;
		this.photoMark = paramPhotoMark;
		this.wayMark = paramWayMark;
		this.callback = paramAddressResolver;
	}

	@Override
	public final void onAddressResolved(String paramString) {
		// Address status is 1 for non-blank text and 2 for null or blank text, such as "  ".
		int i;
		if ((paramString != null) && (!paramString.trim().equals(""))) {
			i = 1;
		} else {
			i = 2;
		}
		TrackMapActivity.debugLog("position=" + this.position + " "
				+ paramString);
		if (this.extend != null) {
			int m;
			// The saved position is used only if it is still in range and still holds the same
			// mark id. Otherwise the mark is looked up again, since the list may have changed
			// since the edit began.
			if ((this.activity.markOverlay != null)
					&& (this.position < this.activity.markOverlay.size())
					&& (((MarkExtendOverlayItem) this.activity.markOverlay
							.getItem(this.position)).getExtendData()
							.getMarkId() == this.extend.getMarkId())) {
				m = this.position;
			} else {
				m = this.activity.indexOfMark(this.extend);
			}
			// A negative index means the mark is gone, so nothing is saved.
			if (m >= 0) {
				MarkExtend extend = ((MarkExtendOverlayItem) this.activity.markOverlay.getItem(m))
						.getExtendData();
				extend.setAddressStatus(i);
				if (paramString != null) {
					// The trimmed text is stored, but null is still stored as null.
					paramString = paramString.trim();
				}
				extend.setAddress(paramString);
				((MarkExtendOverlayItem) this.activity.markOverlay.getItem(m)).setExtendData(extend);
				MarkExtend.save(this.activity, extend);
			}
		} else if (this.photoMark != null) {
			int k;
			if ((this.activity.photoMarks != null)
					&& (this.position < this.activity.photoMarks.size())
					&& (this.photoMark.getMarkId() == ((PhotoMark) this.activity.photoMarks
							.get(this.position)).getMarkId())) {
				k = this.position;
			} else {
				k = this.activity.indexOfMark(this.photoMark);
			}
			if (k >= 0) {
				PhotoMark mark = (PhotoMark) this.activity.photoMarks.get(k);
				mark.setAddressStatus(i);
				if (paramString != null) {
					paramString = paramString.trim();
				}
				mark.setAddress(paramString);
				PhotoMark.update(this.activity, mark);
			}
		} else if (this.wayMark != null) {
			int j;
			if ((this.activity.wayOverlay != null)
					&& (this.position < this.activity.wayOverlay.size())
					&& (((MarkOverlayItem) this.activity.wayOverlay
							.getItem(this.position)).getWayMark().getMarkId() == this.wayMark
							.getMarkId())) {
				j = this.position;
			} else {
				j = this.activity.indexOfMark(this.wayMark);
			}
			if (j >= 0) {
				WayMark mark = ((MarkOverlayItem) this.activity.wayOverlay.getItem(j))
						.getWayMark();
				mark.setAddressStatus(i);
				if (paramString != null) {
					paramString = paramString.trim();
				}
				mark.setAddress(paramString);
				((MarkOverlayItem) this.activity.wayOverlay.getItem(j)).setWayMark(mark);
				WayMark.updateMark(this.activity, mark);
			}
		}
		// The resolver is released whichever branch ran, including when no mark was found.
		if (this.callback != null) {
			this.callback.release();
		}
	}
}
