/*
 * Switches the track info screen between the base info and statistics tabs.
 */
package com.garverix.baidu;

import android.view.View;

import com.views.TabSelectListener;

final class TrackInfoSwitcherListener implements TabSelectListener {

	private TrackInfoActivity activity;

	TrackInfoSwitcherListener(TrackInfoActivity tia) {
		this.activity = tia;
	}

	@Override
	public final void onTabSelected(View view) {

		switch (view.getId()) {
		case R.id.bt_switcher_baseinfo:
			if (activity.getCurrentPage() != InfoPage.BaseInfo) {
				activity.showPage(InfoPage.BaseInfo);
			}
			break;
		case R.id.bt_switcher_statistics:
			if (activity.getCurrentPage() != InfoPage.Statistics) {
				// If an editor exists and refuses the switch, the tab selection is put back on
				// base info and the page stays unchanged. With no editor, the statistics page
				// opens.
				if (TrackEditActivity.getInstance() != null
						&& !TrackEditActivity.getInstance().trySwitchStatistics()) {
					activity.tabSwitcher.selectTab(R.id.bt_switcher_baseinfo);
					break;
				}
				activity.showPage(InfoPage.Statistics);
			}
			break;
		}
	}
}
