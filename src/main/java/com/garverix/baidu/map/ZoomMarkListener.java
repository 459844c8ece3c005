/*
 * Callbacks from ZoomControl: one before each zoom step, and a mark step of -1 or 1.
 */
package com.garverix.baidu.map;

public interface ZoomMarkListener {
	void onZoomRequest();

	void onMarkStep(int direction);
}
