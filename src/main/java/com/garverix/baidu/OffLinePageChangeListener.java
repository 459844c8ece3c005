package com.garverix.baidu;

/**
 * Moves currentIndex one step toward the selected page, then redraws.
 */
final class OffLinePageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
	private OffLineHelpActivity activity = null;

	OffLinePageChangeListener(OffLineHelpActivity paramOffLineHelpActivity) {
		this.activity = paramOffLineHelpActivity;
	}

	@Override
	public final void onPageSelected(int paramInt) {
		// Steps by one only, so a jump of several pages does not land on the target.
		if (this.activity.currentIndex < 1 + paramInt) {
			OffLineHelpActivity localOffLineHelpActivity2 = this.activity;
			localOffLineHelpActivity2.currentIndex = (1 + localOffLineHelpActivity2.currentIndex);
		} else {
			OffLineHelpActivity localOffLineHelpActivity1 = this.activity;
			localOffLineHelpActivity1.currentIndex = (-1 + this.activity.currentIndex);
		}
		this.activity.updateIndicators();
	}
}
