// Stand-in for the map SDK, written for this project: a layer drawn over the map by MapView.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws the layer; this base layer draws nothing. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by MapView on each draw; returns true when the layer wants to be drawn again soon. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** A tap on the map at p; returns true when the layer handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
