/*
 * Map item for a way mark whose marker is the owning overlay's shared default drawable. getMarker
 * picks state 2 for the focused item and 1 otherwise. It uses the overlay's active flag so the
 * shared bounds are enlarged once when an item gains focus and shrunk once when focus leaves.
 */
package com.garverix.baidu.map;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.garverix.baidu.data.WayMark;

public final class MarkOverlayItem extends OverlayItem {
	private IndexedOverlay overlay = null;
	private WayMark wayMark = null;

	/**
	 * Moves left, right and top away from zero when activating (left -20 becomes -25, top -40
	 * becomes -50) and back toward zero otherwise; the bottom is unchanged.
	 */
	private static void adjustBounds(Rect bounds, boolean active) {
		if (active) {
			bounds.left = (bounds.left > 0) ? (bounds.left + 5)
					: (bounds.left - 5);
			bounds.top = (bounds.top > 0) ? (bounds.top + 10)
					: (bounds.top - 10);
			bounds.right = (bounds.right > 0) ? (bounds.right + 5)
					: (bounds.right - 5);
		} else {
			bounds.left = (bounds.left > 0) ? (bounds.left - 5)
					: (bounds.left + 5);
			bounds.top = (bounds.top > 0) ? (bounds.top - 10)
					: (bounds.top + 10);
			bounds.right = (bounds.right > 0) ? (bounds.right - 5)
					: (bounds.right + 5);
		}
	}

	public MarkOverlayItem(GeoPoint point, String title, String snippet,
			IndexedOverlay overlay) {
		super(point, title, snippet);

		this.overlay = overlay;
	}

	public final WayMark getWayMark() {
		return this.wayMark;
	}

	public final void setWayMark(WayMark wayMark) {
		this.wayMark = wayMark;
	}

	public final Drawable getMarker(int stateBitset) {
		Drawable d = overlay.getDefaultMarker();

		OverlayItem focus = overlay.getFocus();
		if (d == null)
			return null;

		Rect bounds = d.getBounds();

		// getBounds returns the drawable's own Rect, so these edits change the marker in place.
		if (focus == null) {
			if (overlay.isActive()) {
				overlay.setActive(false);
				adjustBounds(bounds, overlay.isActive());
			}

			OverlayItem.setState(d, 1);
		} else {
			if (focus.equals(this)) {
				if (!overlay.isActive()) {
					overlay.setActive(true);
					adjustBounds(bounds, overlay.isActive());
				}

				OverlayItem.setState(d, 2);
			} else {
				if (overlay.isActive()) {
					overlay.setActive(false);
					adjustBounds(bounds, overlay.isActive());
				}

				OverlayItem.setState(d, 1);
			}
		}

		return d;
	}

	public final void setMarker(Drawable marker) {
		super.setMarker(marker);
	}
}
