/*
 * Holds at most three bitmaps keyed by an integer index, one per PhotoThumbnail slot, and recycles
 * the bitmaps it drops. put fills a free slot, marked by index -1, or else evicts the slot whose
 * index is farthest from the new one. getBitmap and contains look a slot up by index, and clear
 * recycles every bitmap and resets all slots. Every public method is synchronized on the cache, so
 * calls from different threads never interleave inside the slot array.
 */
package com.garverix.baidu;

import android.graphics.Bitmap;

import com.calnelio.BitmapRecycler;

final class BitmapCache implements BitmapRecycler {
	private final PhotoThumbnail[] slots = new PhotoThumbnail[3];

	public BitmapCache() {
		this.slots[0] = new PhotoThumbnail();
		this.slots[1] = new PhotoThumbnail();
		this.slots[2] = new PhotoThumbnail();
	}

	/**
	 * Linear search over the three slots; returns null when no slot holds the index.
	 */
	private PhotoThumbnail findSlot(int index) {
		for (int j = 0;; j++) {
			if (j >= this.slots.length) {
				return null;
			}
			PhotoThumbnail slot = this.slots[j];
			if (index == slot.index) {
				return slot;
			}
		}
	}

	public final synchronized Bitmap getBitmap(int index) {
		Bitmap bitmap = null;
		PhotoThumbnail slot = findSlot(index);
		if (slot != null){
			bitmap = slot.bitmap;
		}
		return bitmap;
	}

	public final synchronized void clear() {
		for (int j = 0; j < this.slots.length; j++) {
			PhotoThumbnail photoThumbnail = this.slots[j];
			if (photoThumbnail.bitmap != null) {
				photoThumbnail.bitmap.recycle();
			}
			photoThumbnail.reset();
		}
	}

	public final synchronized void put(int index, Bitmap bitmap) {
		PhotoThumbnail slot = findSlot(index);
		// An index that is already cached keeps its existing bitmap, and the bitmap passed in is
		// neither stored nor recycled.
		if (slot == null) {
			// take a free slot, otherwise evict the one farthest from the new index
			PhotoThumbnail select = null;
			int lastDifference = -1;
			PhotoThumbnail[] slots = this.slots;
			int length = slots.length;
			for (int i = 0; i < length; i++) {
				PhotoThumbnail item = slots[i];
				if (item.index == -1) {
					select = item;
					break;
				}
				// The first occupied slot always beats the starting -1, so select is set before
				// the loop ends. For example, with slots 2, 5 and 9 and new index 6, the distances
				// are 4, 1 and 3, so slot 2 is evicted.
				int difference = Math.abs(index - item.index);
				if (difference > lastDifference) {
					lastDifference = difference;
					select = item;
				}
			}
			if (select.bitmap != null) {
				select.bitmap.recycle();
			}
			select.index = index;
			select.bitmap = bitmap;
		}
	}

	/**
	 * Recycles the bitmap only when no occupied slot still references it, so a bitmap the cache
	 * holds stays usable.
	 */
	@Override
	public final synchronized void recycleBitmap(Bitmap bitmap) {
		for (int j = 0;; j++) {
			if (j >= this.slots.length) {
				bitmap.recycle();
				break;
			}
			PhotoThumbnail slot = this.slots[j];
			if ((slot.index != -1) && (slot.bitmap == bitmap)) {
				return;
			}
		}
	}

	public final synchronized boolean contains(int index) {
		return findSlot(index) != null;
	}
}
