package com.calnelio;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * Touch gestures of a GridViewSpecial: press selects the cell under the finger, drag and fling
 * scroll, a tap reports the item and a long press long-clicks the grid.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final GridViewSpecial grid;

	GestureListener(GridViewSpecial grid) {
		this.grid = grid;
	}

	// The item under the point, or -1.
	private int itemAt(MotionEvent e) {
		int index = grid.itemAt(e.getX(), e.getY());
		// A point in the empty part of the last row counts as no item.
		return index >= 0 && index < grid.itemCount ? index : -1;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A touch stops a running fling, so the grid stays where the finger landed.
		if (grid.scroller != null) {
			grid.scroller.forceFinished(true);
			grid.scroller = null;
		}
		grid.select(itemAt(e));
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Scrolling clears the selection that onDown made.
		grid.select(-1);
		grid.scroller = new Scroller(grid.getContext());
		// The velocity is negated because a fling up scrolls further down the content. The scroll
		// stays within 0 to contentHeight.
		grid.scroller.fling(0, grid.getScrollY(), 0, -(int) velocityY, 0, 0, 0,
				Math.max(0, grid.contentHeight));
		grid.invalidate();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		grid.select(-1);
		grid.scrollBy(0, (int) distanceY);
		grid.invalidate();
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int index = itemAt(e);
		if (index != -1) {
			grid.callback.onItemTap(index);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		grid.performLongClick();
	}
}
