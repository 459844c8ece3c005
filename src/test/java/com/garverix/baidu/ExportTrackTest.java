/*
 * Exports a recorded track as KML from the track list and checks the file written to the tracks
 * directory. Its static helpers are shared by the other export and import tests. recordAndSave
 * records and names a track through the title bar menu, and openTrackList opens the tracks tab and
 * selects the newest row. awaitResult polls the export dialog while a worker thread writes the
 * file.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 18: a recorded track exported from the track list as KML into the Tracks folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTrackTest {

	/** Records a few GPS fixes through the track menu and saves the track under the given name. */
	static void recordAndSave(MainActivity main, String name) throws Exception {
		main.getTitleBar().findViewById(R.id.bt_titlebar_left).performClick();
		// The title bar's left button opens markPopup. rl_toolbar_on starts recording, and
		// runServices lets the recording service start before any fix arrives.
		main.markPopup.findContentView(R.id.rl_toolbar_on).performClick();
		AppTestSupport.runServices();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 6; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			// Fix i lies i × 0.001° north and east of the first, so i = 5 is at 39.905, 116.405,
			// with altitude 55.
			l.setLatitude(39.9 + i * 0.001);
			l.setLongitude(116.4 + i * 0.001);
			l.setAltitude(50 + i);
			l.setAccuracy(5);
			l.setSpeed(2);
			// setTime steps 5000 ms per fix, matching the idle(5000) below, so fix times and the
			// looper clock advance together.
			l.setTime(now + i * 5000);
			// A new Location carries an elapsed-realtime of 0, so each fix gets the current value
			// instead.
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			AppTestSupport.runServices();
			AppTestSupport.idle(5000);
		}
		main.getTitleBar().findViewById(R.id.bt_titlebar_left).performClick();
		// rl_toolbar_off stops recording and opens TrackEditActivity, where the name is set and
		// that page's own off button saves the track.
		main.markPopup.findContentView(R.id.rl_toolbar_off).performClick();
		AppTestSupport.idle(100);
		TrackEditActivity edit = TrackEditActivity.getInstance();
		edit.nameEdit.setText(name);
		edit.findViewById(R.id.rl_toolbar_off).performClick();
		AppTestSupport.runServices();
		AppTestSupport.idle(1000);
	}

	/** Opens the track list from the track menu and selects the first (newest) track. */
	static TrackListActivity openTrackList(MainActivity main) {
		main.getTitleBar().findViewById(R.id.bt_titlebar_left).performClick();
		main.markPopup.findContentView(R.id.rl_toolbar_tracklist).performClick();
		AppTestSupport.idle(100);
		// The tracks tab is an embedded activity, fetched from the LocalActivityManager by the
		// tab's string id.
		TrackListActivity list = (TrackListActivity) main.getLocalActivityManager().getActivity(MainTab.TRACKS.toString());
		ListView lv = list.listView;
		// A fresh row view for position 0 is built from the adapter, so the click does not depend
		// on laid-out children.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return list;
	}

	/** Waits for the export thread until the dialog shows a result. */
	static String awaitResult(Dialog d) throws Exception {
		TextView ok = (TextView) d.findViewById(R.id.bt_export_ok);
		// Polls up to 100 times, each time sleeping 100 ms of real time and idling the looper, so
		// about 10 s at most. The loop stops once the OK button reads pub_finish.
		for (int i = 0; i < 100 && !ok.getText().toString().equals(d.getContext().getString(R.string.pub_finish)); i++) {
			Thread.sleep(100);
			AppTestSupport.idle(100);
		}
		// On timeout the current status is returned anyway, so the caller's equality check reports
		// what the dialog showed.
		return ((TextView) d.findViewById(R.id.tv_export_status)).getText().toString();
	}

	@Test
	public void exportsKmlFromTrackList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		recordAndSave(main, "Walk1");
		TrackListActivity list = openTrackList(main);
		assertEquals(1, list.trackList.size());
		list.findViewById(R.id.rl_tracklist_toolbar_export).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(R.id.rb_exportformat_kml).performClick();
		d.findViewById(R.id.bt_export_ok).performClick();
		// Right after OK, and before the worker finishes, the button is disabled and the status
		// shows the prepare text.
		assertFalse(d.findViewById(R.id.bt_export_ok).isEnabled());
		assertEquals(main.getString(R.string.export_status_prepare),
				((TextView) d.findViewById(R.id.tv_export_status)).getText().toString());
		assertEquals(main.getString(R.string.tracklist_export_success), awaitResult(d));
		d.findViewById(R.id.bt_export_ok).performClick();
		assertFalse(d.isShowing());
		File kml = new File(App.getTracksDirectory() + "Walk1.kml");
		assertTrue(kml.exists());
		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<name>Walk1</name>") && text.contains("#ICON_START") && text.contains("#ICON_END"));
		String line = text.substring(text.indexOf("<LineString>"), text.indexOf("</LineString>"));
		// Coordinates are written as longitude, latitude, altitude. The first fix gives
		// 116.4,39.9,50.0 and the sixth gives 116.405,39.905,55.0.
		assertTrue(line, line.contains("116.4,39.9,50.0") && line.contains("116.405,39.905,55.0"));
	}
}
