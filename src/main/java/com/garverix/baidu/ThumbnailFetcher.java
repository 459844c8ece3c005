/*
 * Loads photo thumbnails for the map on a background ThumbnailLoader thread, one thread at a time.
 * A request made while a thread runs only overwrites pendingPath and pendingShowLoading, so only
 * the newest waiting request is kept. Its fields are package-visible, and clearPendingPath and
 * clearLoaderThread exist so the loader can read and reset this state. getThumbnail finds the
 * image's MediaStore id and orientation, fetches the micro thumbnail and rotates it upright.
 */
package com.garverix.baidu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.calnelio.ImageUtils;

final class ThumbnailFetcher {
	final MarkCursorLoader markLoader;

	Thread loaderThread;
	Context context;
	String pendingPath;
	String loadingPath;
	boolean pendingShowLoading;
	boolean loadingShowLoading;
	Bitmap thumbnailBitmap;
	Bitmap loadingBitmap;

	public ThumbnailFetcher(MarkCursorLoader markLoader, Context context) {
		this.markLoader = markLoader;
		loaderThread = null;
		this.context = null;
		pendingPath = null;
		loadingPath = null;
		pendingShowLoading = false;
		loadingShowLoading = false;
		thumbnailBitmap = null;
		loadingBitmap = null;
		this.context = context;
	}

	// 请求加载缩略图；加载线程正在运行时只记下待加载的路径
	void requestThumbnail(String path, boolean showLoading) {
		if (showLoading) {
			// The placeholder bitmap is decoded once and reused until release() recycles it.
			if (loadingBitmap == null) {
				loadingBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_loading_thumbnail_picture);
			}
			markLoader.mapActivity.setPhotoBitmap(loadingBitmap, true);
		}
		if (loaderThread != null) {
			pendingPath = path;
			pendingShowLoading = showLoading;
			MarkCursorLoader.log("mThread return");
		} else {
			// Starting a thread clears any pending path, since this request supersedes it.
			loadingPath = path;
			loadingShowLoading = showLoading;
			pendingPath = null;
			loaderThread = new ThumbnailLoader(this);
			loaderThread.start();
		}
	}

	void clearPendingPath() {
		pendingPath = null;
	}

	void clearLoaderThread() {
		loaderThread = null;
	}

	/**
	 * Recycles both bitmaps and drops the thread reference. A later request decodes the
	 * placeholder again.
	 */
	void release() {
		if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
			thumbnailBitmap.recycle();
		}
		if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
			loadingBitmap.recycle();
		}
		if (loaderThread != null) {
			loaderThread = null;
		}
		thumbnailBitmap = null;
		loadingBitmap = null;
	}

	public Bitmap getThumbnail(String picturePath) {
		if (picturePath == null) {
			return null;
		}

		String imagePath = null;

		int degree = 0;
		// Matches the file path against the DATA column and reads the _ID and ORIENTATION columns.
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						android.provider.MediaStore.Images.Media._ID,
						android.provider.MediaStore.Images.Media.ORIENTATION },
				"(" + android.provider.MediaStore.Images.Media.DATA + " = ?)", new String[] { picturePath }, null);
		if (cursor != null) {
			// If no row matches, imagePath stays null and the method returns null.
			if (cursor.moveToFirst()) {
				imagePath = "" + cursor.getLong(0);
				degree = cursor.getInt(1);
			}
			cursor.close();
		}

		if (imagePath == null) {
			return null;
		}

		long image_id = Long.parseLong(imagePath);
		if (image_id == -1l)
		{
			return null;
		}

		Bitmap thumbnail = null;

		// Any Throwable from the thumbnail lookup gives a null result.
		try {
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), image_id,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} catch (Throwable t) {
			return null;
		}

		if (thumbnail != null)
			thumbnail = ImageUtils.rotateBitmap(thumbnail, degree);

		return thumbnail;
	}
}
