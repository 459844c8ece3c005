package com.calnelio;

import android.graphics.Bitmap;

/**
 * Takes the bitmaps an image view no longer shows.
 */
public interface BitmapRecycler {
	/**
	 * Receives each bitmap that an image view stops showing.
	 */
	void recycleBitmap(Bitmap bitmap);
}
