package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.map.MarkOverlayItem;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AddressServer;

/** Job 7: a mark's address from the address server (the stand-in), by the mark info's query button and automatically. */
@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {
	/** The stand-in's place nearest to the marks near (39.9005, 116.4005), in English as the locale asks. */
	static final String ADDRESS = "BeijingDongchengTian'anmen Square";

	private AddressServer server;

	/** Starts the address stand-in with its own place list. */
	static AddressServer addressServer() throws Exception {
		// url() gives the address this server listens on; tests store it as AddressUrl.
		return new AddressServer(0, new File("stubs/servers/standin/places.csv"));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Lets the request thread reach the server and its answer arrive. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms real sleep plus 50 ms of main-looper time, about 5 s, before
		// it gives up. The assertion that follows reports a timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			// A real sleep is needed because the request runs on another thread. idle alone only
			// advances the main looper.
			Thread.sleep(50);
			AppTestSupport.idle(50);
		}
	}

	static MarkInfoActivity openWayMarkInfo(TrackMapActivity map, double lat, double lon) {
		PhotoSteps.tapMap(map, lat, lon);
		map.wayPopup.findViewById(R.id.map_lin_way_expander).performClick();
		// The expander click only records the intent; the info page is built from it here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MarkInfoActivity.class, intent).setup().get();
	}

	static WayMark wayMark(TrackMapActivity map, int i) {
		return WayMark.loadWayMark(((MarkOverlayItem) map.wayOverlay.getItem(i)).getWayMark());
	}

	@Test
	public void queryButtonAndAutomaticLookup() throws Exception {
		// Automatic lookup is off at first, so the first mark's address status stays 0 until the
		// button is pressed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_mark_atuo_getaddress_key", false).commit();
		MainActivity main = AppTestSupport.startMain();
		server = addressServer();
		// Set after startMain, because prepare points AddressUrl at NO_SERVER.
		main.getSharedPreferences("SysParam", 0).edit().putString("AddressUrl", server.url()).commit();
		TrackMapActivity map = TrackMapActivity.getInstance();
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		// The mark is added after this fix, at the point where its info page is opened below.
		TrackSteps.fix(39.9005, 116.4005, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "gate");
		main.findViewById(R.id.bt_switcher_map).performClick();
		AppTestSupport.idle(500);
		// 0: no address yet, because automatic lookup is off.
		assertEquals(0, wayMark(map, 0).getAddressStatus());

		// mark info's query button asks the server for the mark's place; the answer is stored and shown
		MarkInfoActivity info = openWayMarkInfo(map, 39.9005, 116.4005);
		TextView address = (TextView) info.findViewById(R.id.tv_markinfo_address);
		assertEquals(info.getString(R.string.markinfo_no_address), address.getText().toString());
		info.findViewById(R.id.iv_markinfo_queryaddr).performClick();
		waitFor(() -> ADDRESS.equals(address.getText().toString()));
		assertEquals(ADDRESS, address.getText().toString());
		// The query button is hidden once the mark has an address.
		assertEquals(View.GONE, info.findViewById(R.id.iv_markinfo_queryaddr).getVisibility());
		assertEquals(ADDRESS, wayMark(map, 0).getAddress());
		info.close();

		// with the setting on, a new mark's address is looked up without asking
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_mark_atuo_getaddress_key", true)
				.commit();
		TrackSteps.fix(39.9010, 116.4010, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "tower");
		main.findViewById(R.id.bt_switcher_map).performClick();
		// Status 1 means the address has been looked up and stored.
		waitFor(() -> wayMark(map, 1).getAddressStatus() == 1);
		assertEquals(ADDRESS, wayMark(map, 1).getAddress());
		info = openWayMarkInfo(map, 39.9010, 116.4010);
		assertEquals(ADDRESS, ((TextView) info.findViewById(R.id.tv_markinfo_address)).getText().toString());
	}
}
