package com.calnelio;

/**
 * The centre key was held down: ends the key press and long-clicks the grid.
 */
final class LongPressRunnable implements Runnable {
	private final GridViewSpecial grid;

	LongPressRunnable(GridViewSpecial grid) {
		this.grid = grid;
	}

	public final void run() {
		// Clears the flag with value 2 before invalidating, so the redraw sees it cleared.
		grid.pressFlags &= ~2;
		grid.invalidate();
		grid.performLongClick();
	}
}
