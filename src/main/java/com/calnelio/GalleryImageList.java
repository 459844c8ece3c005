package com.calnelio;

/**
 * An ordered list of gallery images, as shown by the grid and the viewer.
 */
public interface GalleryImageList {
	int getCount();

	/**
	 * Callers keep the index within 0 to getCount() - 1.
	 */
	GalleryImage getImageAt(int index);
}
