package com.calnelio;

/**
 * Redraws the grid once a thumbnail has arrived.
 */
final class DrawRunnable implements Runnable {
	private final GridViewSpecial grid;

	DrawRunnable(GridViewSpecial grid) {
		this.grid = grid;
	}

	/**
	 * invalidate only asks for a redraw, so several thumbnails arriving close together can share
	 * one.
	 */
	public final void run() {
		grid.invalidate();
	}
}
