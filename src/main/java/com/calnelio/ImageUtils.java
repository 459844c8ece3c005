package com.calnelio;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the gallery.
 */
public final class ImageUtils {
	private ImageUtils() {
	}

	/**
	 * Returns the bitmap turned by the given degrees; the source is recycled when a new bitmap is
	 * made. Without memory for the copy the source is returned unturned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Multiples of 360, including 0 and -360, return the same bitmap.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		try {
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap may return the source itself, which must not be recycled then.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/**
	 * Decodes the image at the Uri, subsampled by powers of two until its longest side is at most
	 * maxSize. Returns null when it cannot be read or decoded.
	 */
	public static Bitmap decode(ContentResolver resolver, Uri uri, int maxSize) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A stream that is not an image leaves the size at -1 or 0.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Example: 3000x2000 with maxSize 1024 gives sample 4, which decodes to 750x500.
			while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// Closes the second stream, or the first one if reading it failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
