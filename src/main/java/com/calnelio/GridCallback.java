package com.calnelio;

/**
 * Events of a GridViewSpecial.
 */
public interface GridCallback {
	void onLayoutComplete(boolean changed);

	/**
	 * Reports how far the grid is scrolled, as a fraction.
	 */
	void onScrollChanged(float fraction);

	void onItemClick(int position);

	// A tap on an item.
	void onItemTap(int position);
}
