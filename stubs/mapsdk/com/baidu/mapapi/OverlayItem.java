// Stand-in for the map SDK, written for this project: one marker of an ItemizedOverlay.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	/** State bits passed to getMarker/setState: 1 plain, 2 focused, 4 pressed. */
	static final int STATE_FOCUSED = 2;
	static final int STATE_PRESSED = 4;

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	Drawable itemMarker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The item's own marker in the given state, or null to use the overlay's default marker. */
	public Drawable getMarker(int stateBitset) {
		if (itemMarker != null)
			setState(itemMarker, stateBitset);
		return itemMarker;
	}

	public void setMarker(Drawable marker) {
		this.itemMarker = marker;
	}

	/** Puts the drawable in the drawable state matching the state bits (focused shows as focused and selected). */
	public static void setState(Drawable drawable, int stateBitset) {
		int n = 0;
		int[] states = new int[3];
		if ((stateBitset & STATE_FOCUSED) != 0) {
			states[n++] = android.R.attr.state_focused;
			states[n++] = android.R.attr.state_selected;
		}
		if ((stateBitset & STATE_PRESSED) != 0)
			states[n++] = android.R.attr.state_pressed;
		int[] set = new int[n];
		System.arraycopy(states, 0, set, 0, n);
		drawable.setState(set);
	}
}
