// Stand-in for the map SDK, written for this project: maps geo points to view pixels and back.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Fills out (or a new Point when out is null) with the view pixel of the point. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	/** Pixels that the given metres span at the equator at the current zoom level. */
	float metersToEquatorPixels(float meters);
}
