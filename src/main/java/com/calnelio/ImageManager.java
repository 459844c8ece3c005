package com.calnelio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Media store state and item kinds for the gallery.
 */
public final class ImageManager {
	private ImageManager() {
	}

	// True while the media scanner scans the external storage.
	public static boolean isMediaScannerScanning(ContentResolver resolver) {
		boolean scanning = false;
		// The query names the volume being scanned, and no row means no scan.
		Cursor cursor = resolver.query(MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				scanning = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		return scanning;
	}

	public static boolean isImage(GalleryImage item) {
		// A null item is not an image. An unknown extension counts as an image, because
		// getMimeType falls back to image/jpeg.
		return item != null && item.getMimeType().startsWith("image/");
	}
}
