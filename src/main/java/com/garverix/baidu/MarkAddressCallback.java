/*
 * Receives an address lookup result for a mark on the track map and stores it on that mark, both
 * on the overlay or list entry and in the database. The position given at construction is a fast
 * guess. It is used only when it is in range and the entry there has the same mark id; otherwise
 * the activity looks the mark up again. The resolver is released at the end whether or not a mark
 * was found.
 */
package com.garverix.baidu;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.garverix.baidu.utils.AddressResolver;

/**
 * Writes a resolved address into the single mark given: extend first, then photo, then way. The others
 * are expected to be null.
 */
final class MarkAddressCallback implements AddressCallback {
	private final AddressResolver resolver;
	private final MarkExtend extend;
	private final int position;
	private final PhotoMark photoMark;
	private TrackMapActivity activity = null;
	private final WayMark wayMark;

	MarkAddressCallback(TrackMapActivity activity, int position,
			MarkExtend extend, PhotoMark photoMark, WayMark wayMark,
			AddressResolver resolver) {
		this.activity = activity;
		this.position = position;
		this.extend = extend;
		this.photoMark = photoMark;
		this.wayMark = wayMark;
		this.resolver = resolver;
	}

	@Override
	public final void onAddressResolved(String address) {
		// Status 1 means a non-blank address came back; null or blank text gives status 2.
		int status;
		if ((address != null) && (!address.trim().equals(""))) {
			status = 1;
		} else {
			status = 2;
		}
		TrackMapActivity.debugLog("position=" + this.position + " "
				+ address);
		if (this.extend != null) {
			int m;
			// The overlay may have changed since the lookup began, so the stored position is
			// checked for bounds and mark id before it is trusted.
			if ((this.activity.markOverlay != null)
					&& (this.position < this.activity.markOverlay.size())
					&& (((MarkExtendOverlayItem) this.activity.markOverlay
							.getItem(this.position)).getExtendData()
							.getMarkId() == this.extend.getMarkId())) {
				m = this.position;
			} else {
				m = this.activity.indexOfMark(this.extend);
			}
			// A negative index skips the update, leaving both the overlay and the database
			// untouched.
			if (m >= 0) {
				MarkExtend extend = ((MarkExtendOverlayItem) this.activity.markOverlay.getItem(m))
						.getExtendData();
				extend.setAddressStatus(status);
				// Blank text is trimmed to an empty string and stored with status 2; a null
				// address is stored as null.
				if (address != null) {
					address = address.trim();
				}
				extend.setAddress(address);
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
				mark.setAddressStatus(status);
				if (address != null) {
					address = address.trim();
				}
				mark.setAddress(address);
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
				mark.setAddressStatus(status);
				if (address != null) {
					address = address.trim();
				}
				mark.setAddress(address);
				((MarkOverlayItem) this.activity.wayOverlay.getItem(j)).setWayMark(mark);
				WayMark.updateMark(this.activity, mark);
			}
		}
		// Runs on every path, including when no mark matched or all three marks were null.
		if (this.resolver != null) {
			this.resolver.release();
		}
	}
}
