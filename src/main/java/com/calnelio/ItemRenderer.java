package com.calnelio;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Makes the grid's cell thumbnails on a worker thread: each picture is decoded small, turned by
 * its rotation and cropped to fill the cell. Results go back to the asking GridLayer.
 */
public final class ItemRenderer {
	private final ContentResolver resolver;

	/**
	 * Requests run first in, first out.
	 */
	private final LinkedList<Request> queue = new LinkedList<Request>();

	private Thread worker;

	private boolean released;

	public ItemRenderer(ContentResolver resolver) {
		this.resolver = resolver;
	}

	final synchronized void load(GridLayer layer, int index, GalleryImage image, int width,
			int height) {
		if (released) {
			return;
		}
		queue.add(new Request(layer, index, image, width, height));
		if (worker == null) {
			worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, "ItemRenderer");
			worker.start();
		}
		notifyAll();
	}

	// Drops the requests of a layer that is going away.
	final synchronized void cancel(GridLayer layer) {
		// A request the worker has already taken is not removed, and its result still reaches
		// GridLayer.put.
		for (Iterator<Request> it = queue.iterator(); it.hasNext();) {
			if (it.next().layer == layer) {
				it.remove();
			}
		}
	}

	public synchronized void release() {
		released = true;
		queue.clear();
		notifyAll();
	}

	// Null once released.
	private synchronized Request take() throws InterruptedException {
		while (queue.isEmpty() && !released) {
			wait();
		}
		return released ? null : queue.removeFirst();
	}

	private void work() {
		try {
			Request request;
			while ((request = take()) != null) {
				// A null result is still passed on, and the layer stores it as a failed cell.
				request.layer.put(request.index, render(request));
			}
		} catch (InterruptedException e) {
		}
	}

	private Bitmap render(Request request) {
		int width = request.width;
		int height = request.height;
		Bitmap bitmap = ImageUtils.decode(resolver, request.image.getUri(),
				2 * Math.max(width, height));
		if (bitmap == null) {
			return null;
		}
		// Rotated before scaling, so the crop works on the upright picture.
		bitmap = ImageUtils.rotateBitmap(bitmap, request.image.getRotation());
		try {
			// Scale to cover the cell and crop the overflow evenly on both sides.
			float scale = Math.max(width / (float) bitmap.getWidth(),
					height / (float) bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Example: 400x300 into a 100x100 cell scales by 1/3, to 133 wide, and shifts left by
			// about 17.
			matrix.postTranslate((width - bitmap.getWidth() * scale) / 2,
					(height - bitmap.getHeight() * scale) / 2);
			Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(thumb).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
			return thumb;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// The decoded bitmap is always freed, and only the thumbnail is returned.
			bitmap.recycle();
		}
	}

	private static final class Request {
		final GridLayer layer;
		final int index;
		final GalleryImage image;
		final int width;
		final int height;

		Request(GridLayer layer, int index, GalleryImage image, int width, int height) {
			this.layer = layer;
			this.index = index;
			this.image = image;
			this.width = width;
			this.height = height;
		}
	}
}
