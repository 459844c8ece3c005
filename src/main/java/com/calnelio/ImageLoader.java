package com.calnelio;

import android.content.ContentResolver;
import android.graphics.Bitmap;

/**
 * Loads the pictures around a position on a worker thread and hands them to the callback on the
 * UI thread through a SlideHandler. A new load replaces the one waiting; cancel and release drop
 * the results still on their way.
 */
public final class ImageLoader {
	// Longest side of a thumbnail.
	private static final int THUMB_SIZE = 512;

	private final ContentResolver resolver;

	private Thread worker;

	/**
	 * Only the newest request waits, and load overwrites one that has not started.
	 */
	private Request next;

	// Raised by every load and cancel, so results of older requests are dropped.
	private int generation;

	private boolean released;

	public ImageLoader(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public synchronized void load(int pos, ImageLoadCallback callback, GalleryImageList list,
			SlideHandler handler) {
		if (released) {
			return;
		}
		// The pre-increment gives each request a newer generation than any result still on its
		// way.
		next = new Request(++generation, pos, callback, list, handler);
		// One worker thread is started on the first load and runs until release.
		if (worker == null) {
			worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, "ImageLoader");
			worker.start();
		}
		// Wakes the worker waiting in take.
		notifyAll();
	}

	public synchronized void cancel() {
		// The worker keeps running, and its current request stops at the next offset.
		generation++;
		next = null;
	}

	public synchronized void release() {
		released = true;
		generation++;
		next = null;
		notifyAll();
	}

	/**
	 * Called from both the worker and the UI thread, so it is synchronized.
	 */
	final synchronized boolean isCurrent(int requestGeneration) {
		return !released && requestGeneration == generation;
	}

	// Null once released.
	private synchronized Request take() throws InterruptedException {
		while (next == null && !released) {
			wait();
		}
		// After release next is null, so take returns null and the worker ends.
		Request request = next;
		next = null;
		return request;
	}

	private void work() {
		try {
			Request request;
			while ((request = take()) != null) {
				try {
					load(request);
				} catch (RuntimeException e) {
					// The list changed under the request; the next one starts afresh.
				}
			}
		} catch (InterruptedException e) {
		}
	}

	private void load(Request request) {
		ImageLoadCallback callback = request.callback;
		int maxSize = callback.getMaxSize();
		// Checked before each offset, so a cancel stops the load between pictures, not inside a
		// decode.
		for (int offset : callback.getSizes()) {
			if (!isCurrent(request.generation)) {
				return;
			}
			int pos = request.pos + offset;
			if (pos < 0 || pos >= request.list.getCount()) {
				continue;
			}
			GalleryImage image = request.list.getImageAt(pos);
			if (callback.wantsThumbnail(request.pos, offset)) {
				Bitmap bitmap = ImageUtils.decode(resolver, image.getUri(),
						Math.min(maxSize, THUMB_SIZE));
				// Each result is sent as soon as it is decoded, in the order of getSizes.
				deliver(request, offset, new ImageData(bitmap, image.getRotation()), true);
			}
			if (callback.wantsFullImage(offset)) {
				Bitmap bitmap = ImageUtils.decode(resolver, image.getUri(), maxSize);
				deliver(request, offset, new ImageData(bitmap, image.getRotation()), false);
			}
		}
	}

	private void deliver(Request request, int offset, ImageData image, boolean isThumb) {
		request.handler.sendMessage(request.handler.obtainMessage(SlideHandler.LOADED,
				new Loaded(request, offset, image, isThumb)));
	}

	private static final class Request {
		final int generation;
		final int pos;
		final ImageLoadCallback callback;
		final GalleryImageList list;
		final SlideHandler handler;

		Request(int generation, int pos, ImageLoadCallback callback, GalleryImageList list,
				SlideHandler handler) {
			this.generation = generation;
			this.pos = pos;
			this.callback = callback;
			this.list = list;
			this.handler = handler;
		}
	}

	// One loaded picture on its way to the UI thread.
	static final class Loaded {
		private final Request request;
		private final int offset;
		private final ImageData image;
		private final boolean isThumb;

		Loaded(Request request, int offset, ImageData image, boolean isThumb) {
			this.request = request;
			this.offset = offset;
			this.image = image;
			this.isThumb = isThumb;
		}

		void deliver(ImageLoader loader) {
			// Checked again on the UI thread, so a cancel after sending still drops the result,
			// and it is recycled here.
			if (loader.isCurrent(request.generation)) {
				request.callback.imageLoaded(request.pos, offset, image, isThumb);
			} else {
				image.recycle();
			}
		}
	}
}
