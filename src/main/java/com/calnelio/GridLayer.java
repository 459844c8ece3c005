package com.calnelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the thumbnails of the grid's visible rows: asks the ItemRenderer for the missing ones,
 * frees those scrolled away, and draws the cells. Built anew at each layout of the grid.
 */
final class GridLayer {
	private final Handler handler;

	private final Runnable redraw;

	private final GalleryImageList images;

	private final ItemRenderer renderer;

	private final LoadState loadState;

	private final CellSize cellSize;

	private final int columns;

	private final Bitmap emptyTile;

	// Loaded thumbnails by item index; a null value is a picture that could not be loaded.
	private final HashMap<Integer, Bitmap> thumbs = new HashMap<Integer, Bitmap>();

	/**
	 * Items whose load is queued. This keeps the same index from being requested twice.
	 */
	private final HashSet<Integer> loading = new HashSet<Integer>();

	// Visible rows, end excluded.
	private int startRow = -1, endRow = -1;

	private boolean released;

	GridLayer(Handler handler, Runnable redraw, GalleryImageList images, ItemRenderer renderer,
			LoadState loadState, CellSize cellSize, int columns, int width, Bitmap emptyTile) {
		this.handler = handler;
		this.redraw = redraw;
		this.images = images;
		this.renderer = renderer;
		this.loadState = loadState;
		this.cellSize = cellSize;
		this.columns = columns;
		// The width is already spent in columns and the left padding.
		this.emptyTile = emptyTile;
	}

	private boolean isVisible(int index) {
		// With rows 2 to 4 and 3 columns, items 6 to 11 are visible.
		return index >= startRow * columns && index < endRow * columns;
	}

	private void request(int index) {
		// Indices past the end of the list are skipped, because the last row may be only partly
		// filled.
		if (index < images.getCount() && loading.add(index)) {
			renderer.load(this, index, images.getImageAt(index), cellSize.width, cellSize.height);
		}
	}

	/**
	 * Sets the visible rows: thumbnails outside them are freed and missing ones inside are asked
	 * for.
	 */
	final void setVisibleRows(int start, int end) {
		// A released layer never requests again, and an unchanged range does nothing.
		if (released || (start == startRow && end == endRow)) {
			return;
		}
		startRow = start;
		endRow = end;
		// Thumbnails are freed first, so only visible rows keep bitmaps in memory.
		for (Iterator<Map.Entry<Integer, Bitmap>> it = thumbs.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Bitmap> entry = it.next();
			if (!isVisible(entry.getKey())) {
				if (entry.getValue() != null) {
					entry.getValue().recycle();
				}
				it.remove();
			}
		}
		for (int i = start * columns; i < end * columns; i++) {
			// This uses containsKey, not get: a stored null marks a failed load, which is not
			// retried.
			if (!thumbs.containsKey(i)) {
				request(i);
			}
		}
	}

	// Loads one item's thumbnail again, e.g. after it was rotated.
	final void reload(int index) {
		if (released) {
			return;
		}
		// The old bitmap is freed at once, and the cell shows the empty tile until the new one
		// arrives.
		Bitmap old = thumbs.remove(index);
		if (old != null) {
			old.recycle();
		}
		if (isVisible(index)) {
			request(index);
		}
		redraw.run();
	}

	// Frees the thumbnails and drops the pending loads.
	final void release() {
		released = true;
		// Cancel comes first so queued requests are dropped. A render already running still calls
		// put, which recycles its result.
		renderer.cancel(this);
		for (Bitmap bitmap : thumbs.values()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		thumbs.clear();
		loading.clear();
	}

	// Called on the renderer's thread; the thumbnail is taken on the UI thread.
	final void put(final int index, final Bitmap bitmap) {
		// The work is posted, so thumbs and loading are touched only on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				loading.remove(index);
				// A result for a released layer or a row scrolled away is freed, not kept.
				if (released || !isVisible(index)) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					return;
				}
				Bitmap old = thumbs.put(index, bitmap);
				// The identity check keeps a bitmap that is stored again from recycling itself.
				if (old != null && old != bitmap) {
					old.recycle();
				}
				redraw.run();
			}
		});
	}

	// Draws the cells of the rows within [scrollY, scrollY + height).
	final void draw(Canvas canvas, int height, int scrollY) {
		int pitch = cellSize.height + cellSize.spacing;
		// Example: cells 100 high and spacing 8 give a pitch of 108. With scrollY 0 and height
		// 500, rows 0 to 4 are drawn, since (500 - 8 - 1) / 108 + 1 = 5.
		int first = Math.max(0, (scrollY - cellSize.spacing) / pitch) * columns;
		int last = Math.min(((scrollY + height - cellSize.spacing - 1) / pitch + 1) * columns,
				images.getCount());
		for (int i = first; i < last; i++) {
			int x = cellSize.leftPadding + (i % columns) * (cellSize.width + cellSize.spacing);
			int y = cellSize.spacing + (i / columns) * pitch;
			// The empty tile is drawn under every cell, whether or not it is loaded.
			canvas.drawBitmap(emptyTile, x, y, null);
			if (thumbs.containsKey(i)) {
				loadState.drawThumbnail(canvas, thumbs.get(i), x, y, cellSize.width, cellSize.height);
			}
		}
	}
}
