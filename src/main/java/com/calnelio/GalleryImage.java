package com.calnelio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One picture of a GalleryImageList, found by its file Uri. Its rotation is kept in the media
 * store's orientation column, where the map thumbnail reads it too.
 */
public class GalleryImage {
	private final GalleryImageList list;

	private final ContentResolver resolver;

	private final Uri uri;

	// -1 until read from the media store
	private int rotation = -1;

	public GalleryImage(GalleryImageList list, ContentResolver resolver, Uri uri) {
		this.list = list;
		this.resolver = resolver;
		this.uri = uri;
	}

	public final Uri getUri() {
		return uri;
	}

	public final String getMimeType() {
		String path = uri.getPath();
		// A null path or a path without a dot skips the extension lookup.
		int dot = path == null ? -1 : path.lastIndexOf('.');
		// The extension is lowercased, so "JPG" matches the same type as "jpg".
		String type = dot < 0 ? null : android.webkit.MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		// Photo marks are camera pictures.
		return type != null ? type : "image/jpeg";
	}

	public final boolean isReadOnly() {
		// A file that does not exist also counts as read-only.
		return !new File(uri.getPath()).canWrite();
	}

	public final int getRotation() {
		if (rotation < 0) {
			// Set to 0 before querying, so a failed or empty query is not repeated on every call.
			rotation = 0;
			// The media store row is matched by file path, and the first matching row is used.
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					MediaStore.Images.ImageColumns.DATA + " = ?",
					new String[] { uri.getPath() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					rotation = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return rotation;
	}

	/**
	 * Turns the picture by the given degrees (a multiple of 90) and stores the new rotation in the
	 * media store. Returns false for a read-only picture.
	 */
	public boolean rotate(int degrees) {
		if (isReadOnly()) {
			return false;
		}
		// Keeps the result in 0 to 359 for negative turns too, e.g. 0 + -90 gives 270.
		rotation = ((getRotation() + degrees) % 360 + 360) % 360;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
		// The cached rotation is already changed, whether or not a row matches the path.
		resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Images.ImageColumns.DATA + " = ?", new String[] { uri.getPath() });
		return true;
	}
}
