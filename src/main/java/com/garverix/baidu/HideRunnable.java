package com.garverix.baidu;

import android.view.View;

/**
 * Hides the mark info switchers once their fade has ended.
 */
final class HideRunnable implements Runnable {
	private MarkInfoActivity activity;

	HideRunnable(MarkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// INVISIBLE, not GONE, so the layout keeps the switchers' space.
		activity.leftSwitcher.setVisibility(View.INVISIBLE);
		activity.rightSwitcher.setVisibility(View.INVISIBLE);
	}
}
