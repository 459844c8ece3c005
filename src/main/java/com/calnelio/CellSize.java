package com.calnelio;

import android.util.DisplayMetrics;

/**
 * Cell geometry of a GridViewSpecial, in pixels.
 */
final class CellSize {
	// Space between cells and around them, in dp.
	private static final int SPACING_DP = 8;

	// cell width
	final int a;

	// cell height
	final int b;

	// spacing
	final int c;

	// left padding, set by the grid at each layout
	int d;

	CellSize(int widthDp, int heightDp, DisplayMetrics metrics) {
		a = GridViewSpecial.dpToPx(widthDp, metrics);
		b = GridViewSpecial.dpToPx(heightDp, metrics);
		c = GridViewSpecial.dpToPx(SPACING_DP, metrics);
	}
}
