/*
 * Opens SettingActivity from the main toolbar's setting item, changes preferences through choose,
 * and checks at once the effect of each: the GPS request interval, the map's left dialog label,
 * the tracker info view, a start mark's address lookup, and the wake lock. The auto-address
 * preference is toggled twice, off before a recording starts and back on after its first fix.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.garverix.baidu.map.TrackerBaseInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 21: settings opened from the main toolbar take effect at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the preference; a list preference's dialog then gets the value's row tapped. */
	private static void choose(SettingActivity settings, String key, String value) {
		// For check box preferences the value is null and only the click matters.
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		if (p instanceof ListPreference) {
			// The row is the index of the value among the entry values; "5" picks the row whose
			// entry value is "5".
			int row = Arrays.asList(((ListPreference) p).getEntryValues()).indexOf(value);
			AlertDialog dialog = (AlertDialog) ((ListPreference) p).getDialog();
			dialog.getListView().performItemClick(null, row, row);
			// The platform posts this dismiss to the dialog's window, which Robolectric never attaches.
			dialog.dismiss();
		}
		AppTestSupport.idle(100);
	}

	@Test
	public void changedSettingsTakeEffect() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_setting).performClick();
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TrackMapActivity map = TrackMapActivity.getInstance();

		choose(settings, "pref_min_timeinterval_key", "5");
		AppTestSupport.runServices();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		List<android.location.LocationRequest> requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
		// Choosing 5 s makes the latest GPS request ask for a 5000 ms interval.
		assertEquals(5000, requests.get(requests.size() - 1).getIntervalMillis());

		choose(settings, "pref_map_left_dialog_key", "MOVE_TIME");
		// MOVE_TIME matches the label at index 1 of the map dialog choices.
		assertEquals(map.getResources().getStringArray(R.array.pref_map_show_dialog_choices)[1],
				((TextView) map.findViewById(R.id.map_tv_left_dialog_name)).getText().toString());

		choose(settings, "pref_map_check_box_anonymous", null);
		// The anonymous check box hides the tracker base info view (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, TrackerBaseInfo.getInstance().getVisibility());

		// A start mark made while auto address is off gets its lookup once the setting is back on.
		choose(settings, "pref_mark_atuo_getaddress_key", null);
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		RecordTrackTest.fix(30.0, 120.0);
		MarkExtend start = ((MarkExtendOverlayItem) map.markOverlay.getItem(0)).getExtendData();
		// With auto address off, the start mark's address status stays 0; turning it back on
		// raises the status above 1.
		assertEquals(0, start.getAddressStatus());
		choose(settings, "pref_mark_atuo_getaddress_key", null);
		assertTrue(start.getAddressStatus() > 1);
		choose(settings, "pref_keep_screen_on_key", null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Keep screen on holds a wake lock whose flags, read by reflection, are
		// SCREEN_BRIGHT_WAKE_LOCK.
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
	}
}
