/*
 * Holds MarkExtendOverlayItem entries for a Baidu map overlay, records the index of the last
 * tapped item in focusIndex, and keeps a redraw-pending flag. addItem raises the flag.
 * resetPending clears it and is called by an item that loses focus to another item, while
 * setRedrawPending sets the flag directly. Each list change is followed by populate, so the base
 * class reads the items through size and createItem. A tap on the map clears the focus before the
 * base class handles it.
 */
package com.garverix.baidu.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * Holds MarkExtendOverlayItem entries and records the index of the last tapped item.
 */
public final class MarkOverlay extends ItemizedOverlay {

	private ArrayList items = new ArrayList();
	/**
	 * -1 means no item has been tapped; clearItems restores it.
	 */
	private int focusIndex = -1;
	@SuppressWarnings("unused")
	private Drawable defaultMarker = null;
	private boolean drawPending = false;
	
	public MarkOverlay() {
		super(null);
	}
	
	public int getFocusIndex() {
		return focusIndex;
	}

    public MarkOverlay(Drawable defaultMarker) {
        super(ItemizedOverlay.boundCenterBottom(defaultMarker));
        this.defaultMarker = defaultMarker;
        this.items.clear();
        this.populate();
    }

    public void removeItem(int i) {
    	// The index must lie in 0..size()-1, or ArrayList.remove throws.
    	items.remove(i);
    	this.populate();
    }
    
    public void addItem(MarkExtendOverlayItem item) {
        items.add(item);
        drawPending = true;
        this.populate();
    }
    
    public void clearItems() {
    	items.clear();
    	// Resetting the last focused index to -1 keeps the base class from pointing at a removed
    	// item.
    	super.setLastFocusedIndex(-1);
    	this.focusIndex = -1;
    	this.populate();
    }
    
    public void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
	}
    
    /**
     * Focuses an item without a tap, so focusIndex is left as it was.
     */
    public void setFocusItem(MarkExtendOverlayItem item) {
        super.setFocus(item);
    }
    
    public void resetPending() {
        drawPending = false;
    }

    public boolean isRedrawPending() {
        return drawPending;
    }

    public void setRedrawPending(boolean pending) {
        drawPending = pending;
    }
    
    protected OverlayItem createItem(int i) {
        return (MarkExtendOverlayItem) items.get(i);
    }

    public void draw(Canvas canvas, MapView mapview, boolean shadow) {   	
        super.draw(canvas, mapview, shadow);
    }
    
    @Override
    public boolean onTap(int index) {
    	// The index is stored before focusing and is the item's position in items.
    	focusIndex = index;
    	super.setFocus((MarkExtendOverlayItem) items.get(focusIndex));
    	return true;
    }
    
    public boolean onTap(GeoPoint p, MapView mapView) {
        // Focus is cleared first, so it stays null unless the base class then reports an item hit
        // through onTap(int).
        super.setFocus(null);
        return super.onTap(p, mapView);
    }
    
    @Override
    public void setDrawFocusedItem(boolean draw) {
        super.setDrawFocusedItem(draw);
    }

    @Override
    public void setLastFocusedIndex(int index) {
        super.setLastFocusedIndex(index);
    }
    
    /**
     * Makes the base class's protected static helper usable outside the overlay: the icon's bounds
     * are anchored at centre bottom.
     */
    public static Drawable withBoundCenterBottom(Drawable balloonIcon) {
    	return boundCenterBottom(balloonIcon);
    }

    @Override
    public int size() {
    	// The null check covers calls made during the superclass constructor, before items is
    	// assigned.
    	return (items != null) ? items.size() : 0;
    }   
}
