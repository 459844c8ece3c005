/*
 * Keeps a list of OverlayItems for a Baidu map overlay and reports item taps by index to an
 * ItemSelectListener. Each change to the list is followed by populate, so the base overlay reads
 * the items back through size and createItem. A tap on an item first notifies the listener and
 * then makes that item the focus. A tap anywhere on the map clears the focus first. The default
 * marker and the active flag are kept here for ExtendedOverlayItem, which reads them to pick and
 * shift the shared marker.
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
 * ItemizedOverlay of tappable OverlayItems; reports taps to an ItemSelectListener.
 */
public final class ClickableOverlay extends ItemizedOverlay {
	
	private ArrayList items = new ArrayList();
	private ItemSelectListener listener = null;
	private boolean active = false;
	private Drawable marker = null;

    /**
     * Builds with no default marker, so getDefaultMarker returns null and ExtendedOverlayItem
     * entries draw no icon.
     */
    public ClickableOverlay() {
        super(null);
    }

	/**
	 * Create a ClickableOverlay with the given default marker
	 *
	 * @param marker the default marker
	 */
	public ClickableOverlay(Drawable marker) {
		// The base class gets the marker with its bounds anchored at centre bottom, so the item's
		// point sits under the middle of the icon's bottom edge.
		super(ItemizedOverlay.boundCenterBottom(marker));
		this.marker = marker;
		items.clear();
		this.populate(); // 必需提交才能生效
	}

    /**
     * The index must lie in 0..size()-1, or ArrayList.remove throws.
     */
    public void removeItem(int i) {
    	items.remove(i);
    	this.populate();
    }
    
	public void addItem(OverlayItem overlay) {
		items.add(overlay);
		this.populate(); // 必需提交才能生效
	}

    /**
     * Set the tap listener.
     *
     * @param listener the listener
     */
    public void setListener(ItemSelectListener listener) {
    	this.listener = listener;
    }
    
    public void setActive(boolean active) {
    	this.active = active;
    }

    public boolean isActive() {
    	return this.active;
    }
    
    public void clearItems() {
    	items.clear();
    	// Setting the last focused index to -1 keeps the base class from pointing at an item that
    	// is gone.
    	super.setLastFocusedIndex(-1);
    	this.populate();
    }
    
    public Drawable getDefaultMarker() {
    	return marker;
    }
    
    protected OverlayItem createItem(int i) {
        return (OverlayItem) items.get(i);
    }

    public void draw(Canvas canvas, MapView mapview, boolean shadow) {   	
        super.draw(canvas, mapview, shadow);
    }

    /* Override */
	protected boolean onTap(int index) {		
		// Expects setListener to have run with a listener; the index is the item's position in
		// items, as createItem uses it.
		listener.onItemSelected(index);
        super.setFocus((OverlayItem) items.get(index));
        return true;
    }

	/* Override */
   public boolean onTap(GeoPoint p, MapView mapView) {
        // Focus is cleared before the base class handles the tap, so it stays null unless the base
        // class then reports an item hit through onTap(int).
        super.setFocus(null);   
        return super.onTap(p, mapView);
    }
   
   /* Override */  
    @Override
    public void setDrawFocusedItem(boolean draw) {
        super.setDrawFocusedItem(draw);
    }

    /* Override */  
    @Override
    public void setLastFocusedIndex(int index) {
        super.setLastFocusedIndex(index);
    }

	@Override
	public int size() {
    	// The null check covers any call made while the superclass constructor runs, before the
    	// items field initializer has run.
    	return (items != null) ? items.size() : 0;
	}   
}
