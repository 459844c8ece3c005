package com.calnelio;

/**
 * Says what an ImageLoader loads around a position and takes the results on the UI thread.
 */
public interface ImageLoadCallback {
	// Longest side in pixels of a loaded bitmap.
	int getMaxSize();

	/**
	 * offset is relative to pos, and isThumb tells a thumbnail from the full image.
	 */
	void imageLoaded(int pos, int offset, ImageData image, boolean isThumb);

	boolean wantsFullImage(int offset);

	boolean wantsThumbnail(int pos, int offset);

	// The offsets from the position to load, in this order.
	int[] getSizes();
}
