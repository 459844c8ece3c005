/*
 * Keeps the help activity's currentIndex in step with the pager and refreshes its indicators on
 * each page change.
 */
package com.garverix.baidu;

/**
 * Moves currentIndex one step toward the selected page, then redraws.
 */
final class OffLinePageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
	private OffLineHelpActivity activity = null;

	OffLinePageChangeListener(OffLineHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		// currentIndex is compared with position + 1; for example, currentIndex 1 and position 1
		// gives 1 < 2, so currentIndex rises to 2.
		if (this.activity.currentIndex < 1 + position) {
			this.activity.currentIndex = (1 + this.activity.currentIndex);
		} else {
			this.activity.currentIndex = (-1 + this.activity.currentIndex);
		}
		this.activity.updateIndicators();
	}
}
