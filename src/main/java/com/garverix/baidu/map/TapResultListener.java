/*
 * LocationOverlay.onTap reports here whether a tap hit the location icon.
 */
package com.garverix.baidu.map;

public interface TapResultListener {
	void onTapResult(boolean tapped);
}
