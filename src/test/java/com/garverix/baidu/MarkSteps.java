package com.garverix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A user's steps on the marks pages: the mark menu, the remark dialog, the marks page and its way-mark list. */
final class MarkSteps {

	/** Starts the app, records from the track menu with fixes walking north from (lat, lon). */
	static MainActivity recordWithFix(double lat, double lon) throws Exception {
		MainActivity main = AppTestSupport.startMain();
		MediaDevice.install();
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		// Three fixes 0.0005° of latitude apart, about 55 m each, walking north.
		for (int i = 0; i < 3; i++) {
			TrackSteps.fix(lat + i * 0.0005, lon, 2f, 50, 5f);
		}
		return main;
	}

	/** Opens the mark menu from the title bar (the map page's own button drops a pin instead) and taps an item. */
	static void markMenu(MainActivity main, int item) {
		if (main.getCurrentMode() == MainTab.MAP) {
			main.findViewById(R.id.bt_switcher_compass).performClick();
		}
		main.findViewById(R.id.bt_titlebar_right).performClick();
		main.markPopup.findContentView(item).performClick();
		AppTestSupport.idle(100);
	}

	/** Mark menu -> add way mark, types the remark and saves. */
	static void addWayMark(MainActivity main, String remark) {
		markMenu(main, R.id.rl_toolbar_waymark);
		MarkEditDialog dialog = (MarkEditDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_remark)).setText(remark);
		dialog.findViewById(R.id.bt_save).performClick();
		// The wait lets the save reach the database and the list refresh.
		AppTestSupport.idle(500);
	}

	/** Mark menu -> mark list, then the switcher's way-mark button; returns the list page. */
	static WayMarkListActivity openWayMarkList(MainActivity main) {
		markMenu(main, R.id.rl_toolbar_marklist);
		main.findViewById(R.id.bt_switcher_waymark).performClick();
		AppTestSupport.idle(100);
		return (WayMarkListActivity) MarkActivity.getInstance().getLocalActivityManager()
				.getActivity(ContentType.WayMark.toString());
	}

	/** Taps a row of the way-mark list and opens the mark info page it starts. */
	static MarkInfoActivity openRow(WayMarkListActivity list, int row) {
		ListView view = list.listView;
		// The row view comes from the adapter, so the click works whether or not the list has laid
		// out its children.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, 0);
		// The click only records the intent it started; the mark info page is built from that
		// intent by hand.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MarkInfoActivity info = Robolectric.buildActivity(MarkInfoActivity.class, intent).setup().get();
		AppTestSupport.idle(100);
		return info;
	}
}
