/*
 * Checks three rules the map pages depend on, each in its own test on a fresh main activity.
 * Info-panel slots take their label from a settings choice and show a live value only once there
 * is a fix. Next and prev marks need marks to be shown and wrap around a ring that mark info's
 * switchers also walk. An address lookup held back by a missing network is sent when connectivity
 * returns, and after a server failure it can be retried from mark info. The third test starts a
 * local HTTP server and a second address server in fields, so the @After method can stop whichever
 * ones it created.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AddressServer;

/** The rules the map jobs rest on: info-panel slots, mark navigation, address lookup failures. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	/**
	 * Local HTTP server that answers every request with 500; only the address-lookup test creates
	 * it.
	 */
	private HttpServer server;
	private AddressServer standIn;

	/**
	 * Runs after every test; the null checks skip the servers in tests that never created them.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			// A delay of zero stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
		if (standIn != null) {
			standIn.stop();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Settings: picks the value in the list preference's dialog. */
	static void choose(SettingActivity settings, String key, String value) {
		// Opening the preference shows its list dialog; the row is the index of the value among
		// the entry values.
		ListPreference p = (ListPreference) settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		// A value not among the entry values gives -1, and the click below then selects no valid
		// row.
		int row = Arrays.asList(p.getEntryValues()).indexOf(value);
		AlertDialog dialog = (AlertDialog) p.getDialog();
		// Clicking the row sets the preference through the dialog, as a user tap would, so the
		// app's change listeners run.
		dialog.getListView().performItemClick(null, row, row);
		dialog.dismiss();
		// Lets the change reach the map's panel before the caller reads it.
		AppTestSupport.idle(100);
	}

	@Test
	public void infoPanelSlotsShowTheirChoiceLiveOnlyWithFix() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackMapActivity map = TrackMapActivity.getInstance();
		View panel = map.findViewById(R.id.map_lin_base_info);
		String[] labels = map.getResources().getStringArray(R.array.pref_map_show_dialog_choices);
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_setting).performClick();
		// The settings page is built from the intent that the toolbar button queued on the main
		// activity.
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// no fix yet: a live value shows "--"; a slot's choice leaves the other slots as they were
		choose(settings, "pref_map_right_dialog_key", "ALTITUDE");
		assertEquals(labels[7], text(panel, R.id.map_tv_right_dialog_name));
		assertEquals("--", text(panel, R.id.map_tv_right_dialog_values));
		assertEquals(labels[0], text(panel, R.id.map_tv_left_dialog_name));
		assertEquals(labels[2], text(panel, R.id.map_tv_center_dialog_name));

		// with a fix each slot shows its choice's live value
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		// The fix's fourth argument, 100, shows in the ALTITUDE slot as "100.00".
		assertEquals("100.00", text(panel, R.id.map_tv_right_dialog_values));
		choose(settings, "pref_map_center_dialog_key", "SPEED");
		assertEquals(labels[3], text(panel, R.id.map_tv_center_dialog_name));
		assertEquals("7.20", text(panel, R.id.map_tv_center_dialog_vlaues));
		// The same choice may sit in two slots at once; both center and right show SPEED with the
		// same value.
		choose(settings, "pref_map_right_dialog_key", "SPEED");
		assertEquals(labels[3], text(panel, R.id.map_tv_right_dialog_name));
		assertEquals("7.20", text(panel, R.id.map_tv_right_dialog_values));
		// Changing the left slot replaces only its own label and value; center keeps SPEED.
		choose(settings, "pref_map_left_dialog_key", "ALTITUDE");
		assertEquals(labels[7], text(panel, R.id.map_tv_left_dialog_name));
		assertEquals("100.00", text(panel, R.id.map_tv_left_dialog_values));
		assertEquals(labels[3], text(panel, R.id.map_tv_center_dialog_name));

		// the panel opens the settings
		panel.performClick();
		// A click on the panel starts an activity by action string, not by class.
		assertEquals("android.settings.pref_show_screen",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void markNavigationNeedsShownMarksAndWrapsAround() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackMapActivity map = TrackMapActivity.getInstance();
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		TrackSteps.fix(39.9005, 116.4005, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "gate");
		TrackSteps.fix(39.9010, 116.4010, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "tower");

		// hidden marks: no stepping, a hint instead
		MarkSteps.markMenu(main, R.id.rl_toolbar_markonoff);
		main.findViewById(R.id.bt_switcher_map).performClick();
		map.findViewById(R.id.bt_mark_next).performClick();
		// With marks hidden, next only shows a hint toast and opens no mark popup.
		assertEquals(map.getString(R.string.track_next_mark), ShadowToast.getTextOfLatestToast());
		assertFalse(map.promatPopup.isShown() || map.wayPopup.isShown());

		// shown: start, gate, tower, then around to the start; back from the start is the tower
		MarkSteps.markMenu(main, R.id.rl_toolbar_markonoff);
		main.findViewById(R.id.bt_switcher_map).performClick();
		map.findViewById(R.id.bt_mark_next).performClick();
		assertTrue(map.promatPopup.isShown());
		map.findViewById(R.id.bt_mark_next).performClick();
		assertEquals("gate", text(map.wayPopup, R.id.map_tv_way_address));
		map.findViewById(R.id.bt_mark_next).performClick();
		assertEquals("tower", text(map.wayPopup, R.id.map_tv_way_address));
		map.findViewById(R.id.bt_mark_next).performClick();
		// After the last way mark, next wraps to the start popup and closes the way popup.
		assertTrue(map.promatPopup.isShown());
		assertFalse(map.wayPopup.isShown());
		map.findViewById(R.id.bt_mark_prev).performClick();
		assertEquals("tower", text(map.wayPopup, R.id.map_tv_way_address));
		assertTrue(map.wayPopup.isShown());

		// mark info's switchers walk the same ring
		map.wayPopup.findViewById(R.id.map_lin_way_expander).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MarkInfoActivity info = Robolectric.buildActivity(MarkInfoActivity.class, intent).setup().get();
		EditText remark = (EditText) info.findViewById(R.id.et_markinfo_remark);
		assertEquals("tower", remark.getText().toString());
		// From the tower, the right switcher wraps to the start mark, whose remark is empty and
		// which counts as an extend mark.
		info.findViewById(R.id.bt_markinfo_switcher_right).performClick();
		assertEquals("", remark.getText().toString());
		assertTrue(info.isExtendMark());
		info.findViewById(R.id.bt_markinfo_switcher_left).performClick();
		assertEquals("tower", remark.getText().toString());
	}

	@Test
	public void failedAddressLookupsAreRetried() throws Exception {
		// Atomic because the handler runs on the server's own thread, while the test reads the
		// count on its thread.
		AtomicInteger calls = new AtomicInteger();
		// Port 0 lets the system pick a free port; the URL below reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			calls.incrementAndGet();
			// A length of -1 tells the server to send no body, so every lookup fails with status
			// 500.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		MainActivity main = AppTestSupport.startMain();
		// automatic lookup is on until the user turns it off, as the settings screen shows
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_setting).performClick();
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_mark_atuo_getaddress_key")).isChecked());
		// The address lookup reads its URL from the "SysParam" preferences, so this points it at
		// the failing server.
		main.getSharedPreferences("SysParam", 0).edit()
				.putString("AddressUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
		TrackMapActivity map = TrackMapActivity.getInstance();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();

		// no network: the start mark waits for one
		shadowOf(cm).setActiveNetworkInfo(null);
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		// Item 0 of the mark overlay is the start mark placed by the first fix.
		MarkExtend start = ((MarkExtendOverlayItem) map.markOverlay.getItem(0)).getExtendData();
		assertEquals(4, start.getAddressStatus());
		assertEquals(0, calls.get());

		// the network comes back: the lookup is sent; the server fails it
		shadowOf(cm).setActiveNetworkInfo(network);
		// The broadcast is what makes the app notice the network again; restoring the network info
		// alone sends nothing.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The status is read through loadOrCreate on each poll, until it turns to 2 after the
		// server's 500.
		AddressLookupTest.waitFor(() -> MarkExtend.loadOrCreate(start).getAddressStatus() == 2);
		// Exactly one request is sent: the failure is not retried on its own.
		assertEquals(1, calls.get());
		assertEquals(2, MarkExtend.loadOrCreate(start).getAddressStatus());

		// mark info shows the failure and offers the query again, which the address stand-in answers
		standIn = AddressLookupTest.addressServer();
		// Swapped before the retry, so the query from mark info goes to the server that answers
		// with AddressLookupTest.ADDRESS.
		main.getSharedPreferences("SysParam", 0).edit().putString("AddressUrl", standIn.url()).commit();
		PhotoSteps.tapMap(map, 39.9000, 116.4000);
		map.promatPopup.findViewById(R.id.map_lin_promat_expander).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MarkInfoActivity info = Robolectric.buildActivity(MarkInfoActivity.class, intent).setup().get();
		TextView address = (TextView) info.findViewById(R.id.tv_markinfo_address);
		assertEquals(info.getString(R.string.track_popup_get_address_error), address.getText().toString());
		// The query icon is shown only when the stored lookup has failed, as here.
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_markinfo_queryaddr).getVisibility());
		info.findViewById(R.id.iv_markinfo_queryaddr).performClick();
		// The lookup answers off the main thread, so the test polls until the page shows the
		// address.
		AddressLookupTest.waitFor(() -> AddressLookupTest.ADDRESS.equals(address.getText().toString()));
		assertEquals(AddressLookupTest.ADDRESS, address.getText().toString());
		assertEquals(AddressLookupTest.ADDRESS, MarkExtend.loadOrCreate(start).getAddress());
		// A successful lookup stores the address and sets the status to 1.
		assertEquals(1, MarkExtend.loadOrCreate(start).getAddressStatus());
	}
}
