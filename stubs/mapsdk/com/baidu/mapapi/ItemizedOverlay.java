// Stand-in for the map SDK, written for this project: a layer of markers with one focused item.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	/** Hit box half size in pixels for items that have no marker. */
	private static final int TAP_SLOP = 20;

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus = null;
	private int lastFocusedIndex = -1;
	private boolean drawFocusedItem = true;
	private OnFocusChangeListener focusListener = null;
	private final Point screenPoint = new Point();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Anchors the drawable at the middle of its bottom edge. */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
		if (focus != null && !items.contains(focus))
			focus = null;
		if (focus != null)
			lastFocusedIndex = items.indexOf(focus);
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focus;
	}

	/** Moves the focus (null clears it) and tells the focus listener when it changed. */
	public void setFocus(Item item) {
		if (item != null)
			lastFocusedIndex = items.indexOf(item);
		if (item == focus)
			return;
		focus = item;
		if (focusListener != null)
			focusListener.onFocusChanged(this, item);
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	public void setDrawFocusedItem(boolean drawFocusedItem) {
		this.drawFocusedItem = drawFocusedItem;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.focusListener = listener;
	}

	/** A tap on item index; by default the item gets the focus. */
	protected boolean onTap(int index) {
		setFocus(items.get(index));
		return true;
	}

	/** Hit-tests the items from the top one down and hands a hit to onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			mapView.getProjection().toPixels(item.getPoint(), screenPoint);
			Drawable d = item.itemMarker != null ? item.itemMarker : defaultMarker;
			Rect r = d != null ? d.getBounds() : new Rect(-TAP_SLOP, -TAP_SLOP, TAP_SLOP, TAP_SLOP);
			if (r.contains(tap.x - screenPoint.x, tap.y - screenPoint.y))
				return onTap(i);
		}
		return false;
	}

	/** Draws each item's marker at its point; the focused item goes last (on top) when drawFocusedItem is set. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		for (int i = 0; i < items.size(); i++) {
			if (!(drawFocusedItem && items.get(i) == focus))
				drawItem(canvas, mapView, items.get(i), 1);
		}
		if (drawFocusedItem && focus != null)
			drawItem(canvas, mapView, focus, 1 | OverlayItem.STATE_FOCUSED);
	}

	private void drawItem(Canvas canvas, MapView mapView, Item item, int state) {
		Drawable d = item.getMarker(state);
		if (d == null) {
			d = defaultMarker;
			if (d == null)
				return;
			OverlayItem.setState(d, state);
		}
		mapView.getProjection().toPixels(item.getPoint(), screenPoint);
		canvas.save();
		canvas.translate(screenPoint.x, screenPoint.y);
		d.draw(canvas);
		canvas.restore();
	}
}
