package com.garverix.baidu;

/**
 * Moves pageIndex one step toward the selected page, then redraws.
 */
final class OffLinePageChangeListener implements android.support.v4.view.n {
	private OffLineHelpActivity activity = null;

	OffLinePageChangeListener(OffLineHelpActivity paramOffLineHelpActivity) {
		this.activity = paramOffLineHelpActivity;
	}

	@Override
	public final void a(int paramInt) {
		// Steps by one only, so a jump of several pages does not land on the target.
		if (this.activity.pageIndex < 1 + paramInt) {
			OffLineHelpActivity localOffLineHelpActivity2 = this.activity;
			localOffLineHelpActivity2.pageIndex = (1 + localOffLineHelpActivity2.pageIndex);
		} else {
			OffLineHelpActivity localOffLineHelpActivity1 = this.activity;
			localOffLineHelpActivity1.pageIndex = (-1 + this.activity.pageIndex);
		}
		this.activity.updatePage();
	}
}
