package com.calnelio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/*
 * ImageViewTouchBase
 * This class provides the basic functionalities and a simple interface
 * for extending it.
 */
public abstract class ImageViewTouchBase extends ImageView {

	public int baseWidth;

	public int baseHeight;

	public float maxScale;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * Fit transform from the frame into the view; the display matrix is this followed by
	 * suppMatrix.
	 */
	private Matrix baseMatrix = new Matrix();

	// This is the supplementary transform which user changes it
	// via panning and zooming.
	private Matrix suppMatrix = new Matrix();

	// This is the final matrix which is computed as the concatentation
	// of the base matrix and the supplementary matrix.
	private final Matrix displayMatrix = new Matrix();

	// Temporary buffer used for getting the values
	// out of a matrix
	private final float[] matrixValues = new float[9];

	private BitmapRecycler recycler;

	private ImageData imageHolder = new ImageData();

	private int viewWidth = -1, viewHeight = -1;

	private Handler handler = new Handler();

	private Runnable pendingAction = null;

	private float getMatrixScale(Matrix matrix) {
		matrix.getValues(matrixValues);
		// suppMatrix only gets uniform scales and translations, so MSCALE_X is its scale.
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomAt(float targetScale, float centerX, float centerY) {
		targetScale = Math.min(maxScale, targetScale);
		// Relative step: current 1.5 and target 3 give a 2x post-scale.
		final float scale = targetScale / getScale();
		suppMatrix.postScale(scale, scale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		keepInBounds(true, true);
	}

	// Sets the bitmap to the ImageView
	private void setBitmapInternal(Bitmap bitmap, int rotation) {
		super.setImageBitmap(bitmap);

		// Make sure the bitmap draws as nicely as possible.
		final Drawable d = getDrawable();
		if (d != null) {
			d.setDither(true);
		}

		// Make sure the bitmap goes to recycle when it nolonger need.
		final Bitmap old = imageHolder.getBitmap();
		imageHolder.setBitmap(bitmap);
		imageHolder.setRotation(rotation);
		// The old value is read before the holder is updated; recycling the bitmap just set would
		// free what is on screen.
		if ((old != null) && (old != bitmap) && (recycler != null)) {
			recycler.recycleBitmap(old);
		}
	}

	// Computes the matrix for transforming the frame into view
	private void computeFitMatrix(ImageData holder, Matrix matrix) {
		// View 480x800 and frame 160x100: both ratios cap at 3, giving offsets (0, 250).
		final float widthSize = getWidth();
		final float heightSize = getHeight();
		final float widthFrame = holder.getWidth();
		final float heightFrame = holder.getHeight();
		matrix.reset();
		// To see the whole frame
		final float scale = Math.min(
				Math.min(widthSize / widthFrame, 3.0f),
				Math.min(heightSize / heightFrame, 3.0f));
		// To rotate the frame around the center of the frame
		matrix.postConcat(holder.getRotateMatrix());
		// Rotation is applied before the scale, so the scale acts on the rotated frame.
		matrix.postScale(scale, scale);
		// To place the frame at the center of the view
		matrix.postTranslate((widthSize - widthFrame * scale) / 2,
				(heightSize - heightFrame * scale) / 2);
	}

	// Combine the base matrix and the supp matrix to make the final matrix.
	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	// Deferred setImageHolder() call, run once the view has been laid out.
	private class PendingLayout implements Runnable {
		private ImageData holder;

		private boolean reset;

		public PendingLayout(ImageData holder, boolean reset) {
			this.holder = holder;
			this.reset = reset;
		}

		public void run() {
			setImageHolder(holder, reset);
		}
	}

	// Sets an empty ImageData and resets the supp matrix.
	public final void reset() {
		setImageHolder(new ImageData(), true);
	}

	public final void zoomToPoint(float x, float y) {
		// Move the point (x, y) to the center of the view.
		final float cx = getWidth() / 2f;
		final float cy = getHeight() / 2f;
		// Panning first puts the point at the center, so zooming about the center keeps it there.
		panAndRefresh(cx - x, cy - y);

		// Do zoom directly
		zoomAt(3.0f, cx, cy);
	}

	// Sets the bitmap recycler for this view. All the bitmaps
	// going to be recycled should be handled by this recycler.
	public final void setRecycler(BitmapRecycler recycler) {
		this.recycler = recycler;
	}

	public final void setImageHolder(ImageData holder, boolean reset) {
		// Before the first layout the call is deferred; a later deferral replaces an earlier one.
		if (getWidth() <= 0) {
			pendingAction = new PendingLayout(holder, reset);
			return;
		}

		// Set base matrix
		if (holder.getBitmap() != null) {
			computeFitMatrix(holder, baseMatrix);
			setBitmapInternal(holder.getBitmap(), holder.getRotation());
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
		}

		// Reset the supp matrix
		if (reset) {
			suppMatrix.reset();
		}
		// maxScale below uses the size stored in onLayout: frame 2000x1000 in 500x800 gives max(4,
		// 1.25) * 4 = 16.
		setImageMatrix(getDisplayMatrix());

		// Update maxScale
		maxScale = imageHolder.getBitmap() == null ? 1.0f
				: Math.max(imageHolder.getWidth() / (float) viewWidth,
						imageHolder.getHeight() / (float) viewHeight) * 4.0f;
	}

	// Updates the supp matrix and display matrix, such that
	// the image is moved into bound.
	protected final void keepInBounds(boolean horizontally, boolean vertically) {
		// Assume now the supp matrix is already finished.

		if (imageHolder.getBitmap() != null) {
			// mapRect returns an axis-aligned box, so rotated frames are bounded too.
			final Matrix display = getDisplayMatrix();

			// Get the bounding box of the frame of image
			final RectF rect = new RectF(0, 0, imageHolder.getBitmap().getWidth(),
					imageHolder.getBitmap().getHeight());

			// Get the bounding box of the frame on view
			display.mapRect(rect);

			final float height = rect.height();
			final float width = rect.width();

			float deltaX = 0, deltaY = 0;

			if (vertically) {
				final int viewHeight = getHeight();
				if (height < viewHeight) {
					// Height 600 in 800 with top 50 gives deltaY = 100 - 50 = 50, centering it.
					deltaY = (viewHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < viewHeight) {
					deltaY = getHeight() - rect.bottom;
				}
			}

			if (horizontally) {
				final int viewWidth = getWidth();
				if (width < viewWidth) {
					deltaX = (viewWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < viewWidth) {
					deltaX = viewWidth - rect.right;
				}
			}
			// Only suppMatrix moves; the base fit is untouched.
			panBy(deltaX, deltaY);
			setImageMatrix(getDisplayMatrix());
		}
	}

	// Gets the current scale of the supp matrix.
	public final float getScale() {
		return getMatrixScale(suppMatrix);
	}

	// Pans the image. Please remember to update the display matrix
	protected final void panBy(float dx, float dy) {
		// Does not refresh the view; callers must call setImageMatrix afterwards.
		suppMatrix.postTranslate(dx, dy);
	}

	// Anchor point is the center point of current view
	public final void resetZoom() {
		// Use the display center point as the anchor
		final float cx = getWidth() / 2f;
		final float cy = getHeight() / 2f;
		// Target 1 gives a step of 1/current, undoing the user zoom.
		zoomAt(1, cx, cy);
	}

	// Pans the image and refreshes the frame
	protected final void panAndRefresh(float deltaX, float deltaY) {
		panBy(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	public final void zoomIn() {
		// Checked before stepping, so with a cap of 16 a scale of 15 becomes 18.75.
		if (getScale() >= maxScale)
			return;
		if (imageHolder.getBitmap() == null)
			return;
		final float cx = getWidth() / 2f;
		final float cy = getHeight() / 2f;
		suppMatrix.postScale(1.25f, 1.25f, cx, cy);
		setImageMatrix(getDisplayMatrix());
	}

	public final void zoomOut() {
		if (imageHolder.getBitmap() == null)
			return;
		final float cx = getWidth() / 2f;
		final float cy = getHeight() / 2f;
		// Don't zoom out below scale 1
		final Matrix m = new Matrix(suppMatrix);
		m.postScale(0.8f, 0.8f, cx, cy);
		// Tested on a copy: 1.1 * 0.8 = 0.88 is below 1, so the scale is reset.
		if (getMatrixScale(m) < 1) {
			// setScale replaces the whole matrix, dropping any pan as well.
			suppMatrix.setScale(1.0f, 1.0f, cx, cy);
		} else {
			suppMatrix.postScale(0.8f, 0.8f, cx, cy);
		}
		setImageMatrix(getDisplayMatrix());
		keepInBounds(true, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Tracking makes onKeyUp see isTracking(), so the key-up is handled here.
			event.startTracking();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking()
				&& !event.isCanceled()) {
			// While zoomed in, Back only resets the zoom.
			if (getScale() > 1.0f) {
				resetZoom();
				result = true;
			} else {
				// Let the system handle this key
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	// This is the callback method when the layout is changed of this view.
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Stored before the pending action runs, because setImageHolder reads these for maxScale.
		viewWidth = right - left;
		viewHeight = bottom - top;

		// Runs the pending action, if one is set.
		if (pendingAction != null) {
			final Runnable r = pendingAction;
			// Cleared before running so a deferral made during the run is kept.
			pendingAction = null;
			r.run();
		}

		// Recomputes the display matrix when the size of this
		// ImageViewTouchBase is changed.
		if (imageHolder.getBitmap() != null) {
			// Refits on every layout while keeping the user's pan and zoom.
			computeFitMatrix(imageHolder, baseMatrix);
			setImageMatrix(getDisplayMatrix());
		}
	}

	// Sets a bitmap for this view
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setBitmapInternal(bitmap, 0);
	}

}
