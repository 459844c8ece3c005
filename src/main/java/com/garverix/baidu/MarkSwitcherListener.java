/*
 * Maps tab-switcher clicks on the mark screen to MarkActivity tabs, switching to the photo grid or
 * the waymark tab only when that tab is not already shown.
 */
package com.garverix.baidu;

import android.view.View;

import com.views.TabSelectListener;

final class MarkSwitcherListener implements TabSelectListener {

	private MarkActivity activity;

	MarkSwitcherListener(MarkActivity act) {
		this.activity = act;

	}

	@Override
	public final void onTabSelected(View view) {
		switch (view.getId()) {
		case R.id.bt_switcher_photo:
			if (activity.getCurrentTab() != ContentType.PictureGird) {
				activity.showTab(ContentType.PictureGird);
			}
			break;
		case R.id.bt_switcher_waymark:
			if (activity.getCurrentTab() != ContentType.WayMark) {
				activity.showTab(ContentType.WayMark);
			}
			break;
		}
	}
}
