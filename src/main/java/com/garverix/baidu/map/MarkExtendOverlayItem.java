/*
 * A map item backed by a MarkOverlay that draws its own marker, enlarged while it holds the
 * overlay's focus, and carries an optional MarkExtend payload. setMarker records the first
 * marker's width and height. getMarker compares the current bounds with them to tell whether the
 * marker is already enlarged, then shifts the bounds so that only the focused item's marker stays
 * enlarged. When the item loses focus to another item, it also clears the overlay's redraw-pending
 * flag.
 */
package com.garverix.baidu.map;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.garverix.baidu.data.MarkExtend;

public final class MarkExtendOverlayItem extends OverlayItem { 
	
	private MarkOverlay overlay = null;
	private boolean focused = false;
	private Drawable marker = null;
	private MarkExtend extendData;

	public MarkExtendOverlayItem(GeoPoint point, String type, String content, MarkOverlay overlay) {
		super(point, type, content);
		this.overlay = overlay;
	}
	
     /**
      * Moves left, top and right away from zero to enlarge or toward zero to shrink: (-20, -40,
      * 20, 0) becomes (-25, -50, 25, 0) and back, with bottom unchanged.
      */
     private static void shiftBounds(Rect bounds, boolean shiftUp) {
            if (shiftUp) {
                bounds.left = bounds.left > 0 ? bounds.left + 5 : bounds.left - 5;
                bounds.top = bounds.top > 0 ? bounds.top + 10 : bounds.top - 10;
                bounds.right = bounds.right > 0 ? bounds.right + 5 : bounds.right - 5;
            } else {
                bounds.left = bounds.left > 0 ? bounds.left - 5 : bounds.left + 5;
                bounds.top = bounds.top > 0 ? bounds.top - 10: bounds.top + 10;
                bounds.right = bounds.right > 0 ? bounds.right - 5 : bounds.right + 5;
            }
        }


 public MarkExtend getExtendData() {
	return extendData;
}

public void setExtendData(MarkExtend extendData) {
	this.extendData = extendData;
}

@Override
public Drawable getMarker(int stateBitset) {
        OverlayItem focusedItem = this.overlay.getFocus();
        // Both names refer to the same drawable; only the state passed to setState tells them
        // apart.
        Drawable icon1 = marker; // 普通的
        Drawable icon2 = marker; // 被点的
        Rect bounds = null;

        // Until setMarker has run there is no marker, and nothing is drawn.
        if (icon1 == null) {
            return null;
        }
        bounds = icon1.getBounds();        
        // The item counts as enlarged when both sides exceed the recorded size: with 40x40
        // recorded, bounds of 50x50 after a shift give true. The field is recomputed from the
        // bounds on each call.
        focused = bounds.width() > this.markerWidth && bounds.height() > this.markerHeight;
        
        if (focusedItem == null) {  // Tap on empty of map
            if (focused) {
                this.focused = false;               
                shiftBounds(bounds, this.focused);
            }
            OverlayItem.setState(icon1, 1);
            return icon1;
        }
        else if (focusedItem.equals(this)) { // tap on an icon
            if (!focused) {
                this.focused = true;
                shiftBounds(bounds, this.focused);
            }
            OverlayItem.setState(icon2, 2);
            return icon2;
        } else { // tap on other icon or other point
            if (this.focused) {
                // Clears the flag that MarkOverlay.addItem raises.
                this.overlay.resetPending();
                this.focused = false;            
                shiftBounds(bounds, this.focused);
            }
            OverlayItem.setState(icon1, 1);
            return icon1;
        }
    } 	

    private int markerWidth = 0;    
    private int markerHeight = 0;
    
    @Override
    public void setMarker(Drawable marker) {
        this.marker = marker;
        // Only the first marker's size is kept, so later markers are measured against it; marker
        // must be non-null here.
        if (markerWidth == 0 && markerHeight == 0) {
            Rect rect = marker.getBounds();
            markerWidth = rect.width();
            markerHeight = rect.height();
        }
        super.setMarker(marker);
    }
}
