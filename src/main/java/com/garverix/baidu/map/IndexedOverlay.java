/*
 * Holds MarkOverlayItem entries for a Baidu map overlay and records the index of the last tapped
 * item in selectedIndex. That index starts at -1 and clearItems does not reset it. Changes to the
 * list are followed by populate, so the base overlay reads the items through size and createItem.
 * A tap on the map clears the focus before the base class handles it, and a tap on an item stores
 * its index and focuses it. The active flag and the default marker are only stored and handed
 * back.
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
 * ItemizedOverlay of MarkOverlayItem that remembers the index of the last tapped item.
 */
public final class IndexedOverlay extends ItemizedOverlay {

	private ArrayList items = new ArrayList();
	private Drawable marker = null;
	private boolean active = false; // 是否激活
	private int selectedIndex = -1;
	
	public IndexedOverlay() {
		super(null);
	}
	

    public IndexedOverlay(Drawable defaultMarker) {
        // The marker's bounds are anchored at centre bottom before the base class gets it.
        super(ItemizedOverlay.boundCenterBottom(defaultMarker));
        this.marker = defaultMarker;
        this.items.clear();
        this.populate();
    }

    public void clearItems() {
    	items.clear();
    	// Resetting the last focused index to -1 keeps the base class from pointing at a removed
    	// item.
    	super.setLastFocusedIndex(-1);
    	this.populate();
    }

    public void setActive(boolean active) {
		this.active = active;
	}
    public void removeItem(int i) {
    	// The index must lie in 0..size()-1, or ArrayList.remove throws.
    	items.remove(i);
    	this.populate();
    }
    
    public void addItem(MarkOverlayItem overlay) {
        items.add(overlay);
        this.populate();
    }
    
    public Drawable getDefaultMarker() {
    	return marker;
    }
   
    public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
    
    public boolean isActive() {
		return active;
	}
    
	@Override
    protected OverlayItem createItem(int i) {
        // Each stored entry is a MarkOverlayItem, since addItem accepts only that type.
        return (MarkOverlayItem) items.get(i);
    }

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
    public void draw(Canvas canvas, MapView mapview, boolean shadow) {   	
        super.draw(canvas, mapview, shadow);
    }

    /* Override */
	protected boolean onTap(int index) {		
		// The stored index is the item's position in items.
		this.selectedIndex = index;
        super.setFocus((MarkOverlayItem) items.get(index));      
        return true;
    }

	/* Override */
  public boolean onTap(GeoPoint p, MapView mapView) {
	   // Focus is cleared first, so it stays null unless the base class then reports an item hit
	   // through onTap(int).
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
   
   public int size() {
   	// The null check covers calls made during the superclass constructor, before items is
   	// assigned.
   	return (items != null) ? items.size() : 0;
   }   
}
