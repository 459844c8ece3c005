package com.calnelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws the cells of a GridViewSpecial.
 */
public interface LoadState {
	boolean hasSelection();

	void drawSelectionMark(Canvas canvas, GalleryImage item, int x, int y, int width);

	// A null bitmap is an item whose thumbnail could not be loaded.
	void drawThumbnail(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height);
}
