/*
 * Drives the more page opened from the main toolbar and checks its three entries: the about
 * dialog's title and OK button, and the activities that the settings and offline rows start.
 * openMore taps the toolbar item and builds the activity that the tap started, because Robolectric
 * only records intents. started then reads the next recorded intent from a given activity.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: the main toolbar's "more" opens the more page: settings, about dialog, offline maps. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

	static MoreActivity openMore(MainActivity main) {
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_more).performClick();
		// The click only records the intent on main's shadow, so it is built here, and setup runs
		// create, start and resume so the page's views exist.
		return Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String started(Activity from) {
		// Each call takes the next unread intent off the shadow's record, so it has to come
		// straight after the click it checks.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void morePageOpensSettingsAboutAndOffline() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		MoreActivity more = openMore(main);
		// Without the debug file the log entry stays hidden.
		assertEquals(View.GONE, more.findViewById(R.id.more_log).getVisibility());

		more.findViewById(R.id.more_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_name) + " V1.0",
				((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
		about.findViewById(R.id.bt_about_ok).performClick();
		assertFalse(about.isShowing());

		more.findViewById(R.id.more_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started(more));
		more.findViewById(R.id.more_offline).performClick();
		assertEquals(OffLineActivity.class.getName(), started(more));
	}
}
