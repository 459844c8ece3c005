package com.garverix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A user's steps on the tracks pages: the track menu, GPS fixes played by the device, saving a recording. */
final class TrackSteps {

	/** Opens the title bar's track menu and taps one of its items. */
	static void trackMenu(MainActivity main, int item) throws Exception {
		// The track menu is a popup behind the title bar's left button, so it is opened before an
		// item can be tapped.
		main.getTitleBar().findViewById(R.id.bt_titlebar_left).performClick();
		main.markPopup.findContentView(item).performClick();
		AppTestSupport.runServices();
	}

	/** The device reports a GPS fix, then a second passes. */
	static Location fix(double lat, double lon, float speed, double altitude, float accuracy) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setSpeed(speed);
		loc.setAltitude(altitude);
		loc.setAccuracy(accuracy);
		// Both clocks are stamped so the fix counts as complete; Android treats a Location without
		// a time or an elapsed realtime as incomplete.
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(loc);
		// One second passes per fix, so a step of 0.0001° latitude (about 11 m) matches the 10 m/s
		// reported speed.
		AppTestSupport.idle(1000);
		return loc;
	}

	/** Starts recording from the track menu and walks north with six fixes, 10 m/s, climbing 10 m a fix. */
	static void record(MainActivity main) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A track is known by the wall clock's second it starts in; a user starts no two in one second.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		// The sleep above lands 10 ms into the next second; at 12.345 s it waits 665 ms. A
		// recorder in browse mode is taken out of it before recording is switched on.
		if (main.trackRecorder.getMode() == TrackMode.MODE_BROWSE) {
			trackMenu(main, R.id.rl_toolbar_exitbrowse);
		}
		trackMenu(main, R.id.rl_toolbar_on);
		for (int i = 0; i < 6; i++) {
			// Latitude 39.9000 to 39.9005 (about 56 m north in all), altitude 100 to 150 m.
			fix(39.9 + i * 0.0001, 116.4, 10f, 100 + i * 10, 5f);
		}
	}

	/** Stops the recording from the track menu and saves it on the new-track page under the name. */
	static void stopAndSave(MainActivity main, String name) throws Exception {
		trackMenu(main, R.id.rl_toolbar_off);
		// Stopping opens the new-track page, which is reached through its static instance rather
		// than a started intent.
		TrackEditActivity edit = TrackEditActivity.getInstance();
		edit.nameEdit.setText(name);
		// On the new-track page the button with the menu's stop id saves the track.
		edit.findViewById(R.id.rl_toolbar_off).performClick();
		AppTestSupport.idle(100);
	}

	/** Records and saves a track, then opens the track list from the track menu. */
	static TrackListActivity savedTracks(MainActivity main, String... names) throws Exception {
		for (String name : names) {
			record(main);
			stopAndSave(main, name);
		}
		trackMenu(main, R.id.rl_toolbar_tracklist);
		// The track list runs inside the main activity's local activity manager, so it is read
		// from there.
		return (TrackListActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a row of the track list; the track info page it starts is returned. */
	static android.content.Intent tapRow(MainActivity main, TrackListActivity list, int row) {
		ListView lv = list.listView;
		// The row view is built afresh from the adapter; the row id passed is always 0.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		AppTestSupport.idle(100);
		// Null when the tap started no activity; reading it also takes it off the queue.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Taps the view with the id under root and lets 100 ms pass for what the click posts.
	 */
	static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppTestSupport.idle(100);
	}
}
