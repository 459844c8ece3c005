package com.calnelio;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation it is shown at.
 */
public final class ImageData {
	private Bitmap bitmap;

	private int rotation;

	public ImageData() {
		this(null, 0);
	}

	public ImageData(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void a(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// Rotation in degrees.
	public final int a() {
		return rotation;
	}

	public final void a(int rotation) {
		this.rotation = rotation % 360;
	}

	private boolean turned() {
		return (rotation / 90) % 2 != 0;
	}

	// Rotates the bitmap about its centre and moves the result back to the origin.
	public final Matrix c() {
		Matrix matrix = new Matrix();
		if (bitmap != null && rotation != 0) {
			matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(rotation);
			matrix.postTranslate(e() / 2f, d() / 2f);
		}
		return matrix;
	}

	// Height once rotated.
	public final int d() {
		return turned() ? bitmap.getWidth() : bitmap.getHeight();
	}

	// Width once rotated.
	public final int e() {
		return turned() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public final void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
