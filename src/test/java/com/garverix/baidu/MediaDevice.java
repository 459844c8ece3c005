package com.garverix.baidu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's media provider: Robolectric's fake media store, plus what a device answers and the fake lacks: the
 * media scanner's state (no volume is being scanned) and updates of the images collection by selection.
 */
final class MediaDevice extends ContentProvider {
	/**
	 * Every call this class does not handle itself goes on to this provider.
	 */
	private final ContentProvider store;
	/** The fake store's own database, where the scanner's rows go. */
	static SQLiteDatabase mediaDb;

	private MediaDevice(ContentProvider store) {
		this.store = store;
	}

	/** Call before the app first asks the media store. */
	static void install() {
		ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// It is registered for the whole media authority, so every media store URI reaches this
		// class first.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaDevice(store));
		// The fake's database is read from its private "dbSupplier" field, so renaming that field
		// breaks the install.
		mediaDb = ReflectionHelpers.<com.google.common.base.Supplier<SQLiteDatabase>>getField(store, "dbSupplier").get();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// An empty cursor for the scanner URI means no volume is being scanned.
		return uri.equals(MediaStore.getMediaScannerUri()) ? new MatrixCursor(projection)
				: store.query(uri, projection, selection, args, order);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
		// Same answer for the Bundle form of query, which newer callers use.
		return uri.equals(MediaStore.getMediaScannerUri()) ? new MatrixCursor(projection)
				: store.query(uri, projection, args, signal);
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
		// Updates of the images collection run straight on the fake's "files" table with the
		// caller's own selection.
		return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				? mediaDb.update("files", values, selection, args)
				: store.update(uri, values, selection, args);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return store.openFile(uri, mode);
	}
}
