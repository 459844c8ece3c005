package com.garverix.baidu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media provider: Robolectric's fake media store, plus the media scanner state that a device answers
 * (no volume is being scanned), which the fake lacks.
 */
final class MediaDevice extends ContentProvider {
	private final ContentProvider store;

	private MediaDevice(ContentProvider store) {
		this.store = store;
	}

	/** Call before the app first asks the media store. */
	static void install() {
		ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaDevice(store));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(MediaStore.getMediaScannerUri())) {
			return new MatrixCursor(new String[] { MediaStore.MEDIA_SCANNER_VOLUME });
		}
		return store.query(uri, projection, selection, args, order);
	}

	@Override
	public String getType(Uri uri) {
		return store.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return store.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return store.delete(uri, selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return store.update(uri, values, selection, args);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return store.openFile(uri, mode);
	}
}
