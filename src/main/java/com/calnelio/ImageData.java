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
		// % keeps the sign, so -90 stays -90 and 450 becomes 90.
		this.rotation = rotation % 360;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// Rotation in degrees.
	public final int getRotation() {
		return rotation;
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation % 360;
	}

	private boolean turned() {
		// True for 90, 270 and -90, where width and height swap.
		return (rotation / 90) % 2 != 0;
	}

	// Rotates the bitmap about its centre and moves the result back to the origin.
	public final Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (bitmap != null && rotation != 0) {
			// Example: a 200x100 bitmap turned by 90 ends as a 100x200 box at the origin.
			matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(rotation);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}

	// Height once rotated.
	public final int getHeight() {
		// A bitmap must be set before this or getWidth is called.
		return turned() ? bitmap.getWidth() : bitmap.getHeight();
	}

	// Width once rotated.
	public final int getWidth() {
		return turned() ? bitmap.getHeight() : bitmap.getWidth();
	}

	/**
	 * The bitmap is set to null afterwards, so a second call does nothing.
	 */
	public final void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
