/*
 * An overlay item that draws its owner ClickableOverlay's shared default marker, enlarging it
 * while this item has the focus and shrinking it back when the focus moves away. The owner's
 * active flag records whether the shared marker's bounds are currently enlarged, so the shift is
 * applied once per change and not on every draw.
 */
package com.garverix.baidu.map;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public final class ExtendedOverlayItem extends OverlayItem { 
	private ClickableOverlay owner = null;

	public ExtendedOverlayItem(GeoPoint point, String type, String content, ClickableOverlay owner) {
		super(point, type, content);
		this.owner = owner;
	}

    private static void shiftBounds(Rect bounds, boolean shiftUp) {
        if (shiftUp) {
            // Each edge moves away from zero when shiftUp is true and back toward zero otherwise.
            // Bounds (-20, -40, 20, 0) become (-25, -50, 25, 0), which is 10 px wider and 10 px
            // taller, and shrinking restores them; bottom is never touched.
            bounds.left = bounds.left > 0 ? bounds.left + 5 : bounds.left - 5;
            bounds.top = bounds.top > 0 ? bounds.top + 10 : bounds.top - 10;
            bounds.right = bounds.right > 0 ? bounds.right + 5 : bounds.right - 5;
        } else {
            bounds.left = bounds.left > 0 ? bounds.left - 5 : bounds.left + 5;
            bounds.top = bounds.top > 0 ? bounds.top - 10: bounds.top + 10;
            bounds.right = bounds.right > 0 ? bounds.right - 5 : bounds.right + 5;
        }
    }

	@Override
	public Drawable getMarker(int stateBitset) {
		Drawable defaultMarker = this.owner.getDefaultMarker(); // 获取图标
		OverlayItem focusedItem = this.owner.getFocus();
		Drawable icon = null;
		Rect bounds = null;
		// With no default marker there is nothing to draw, and the active flag is left as is.
		if (defaultMarker == null) {
			return null;
		}
		// shiftBounds edits the Rect returned by getBounds in place.
		bounds = defaultMarker.getBounds();
		if (focusedItem == null) { // Touch on empty of map
			if (this.owner.isActive()) {
				this.owner.setActive(false);
				shiftBounds(bounds, this.owner.isActive());
			}
			// The unfocused branches set state 1 and the focused branch sets state 2, always on
			// the same shared drawable.
			OverlayItem.setState(defaultMarker, 1);
			icon = defaultMarker;
		} else if (focusedItem.equals(this)) { // touch on an icon
			if (!this.owner.isActive()) {
				this.owner.setActive(true);
				shiftBounds(bounds, this.owner.isActive());
			}
			OverlayItem.setState(defaultMarker, 2);
			icon = defaultMarker;
		} else { // touch on other icon or other point
			if (this.owner.isActive()) {
				this.owner.setActive(false);
				shiftBounds(bounds, this.owner.isActive());
			}
			OverlayItem.setState(defaultMarker, 1);
			icon = defaultMarker;
		}
		return icon;
	} 
    @Override
    public void setMarker(Drawable marker) {
        super.setMarker(marker);
    }
}
