package com.calnelio;

import android.util.DisplayMetrics;

/**
 * Cell geometry of a GridViewSpecial, in pixels.
 */
final class CellSize {
	// Space between cells and around them, in dp.
	private static final int SPACING_DP = 8;

	final int width;

	final int height;

	final int spacing;

	// Set by the grid at each layout.
	int leftPadding;

	/**
	 * All three sizes are in pixels for these metrics, so different metrics need a new CellSize.
	 */
	CellSize(int widthDp, int heightDp, DisplayMetrics metrics) {
		width = GridViewSpecial.dpToPx(widthDp, metrics);
		height = GridViewSpecial.dpToPx(heightDp, metrics);
		spacing = GridViewSpecial.dpToPx(SPACING_DP, metrics);
	}
}
