/*
 * Covers rules behind the main screen. Registration failures count once per day and turn ads on
 * when a failure would make the count 30. Pause, resume and stop place marks in set ways, a
 * discarded recording leaves nothing behind, and an unfinished track is restored at start-up.
 * Registration state lives in the SysParam shared preferences, seeded before the app starts, and
 * marks are counted by track start time and type. In these tests type 1 is the start mark, 2 the
 * end, 4 a pause and 5 a resume.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garverix.baidu.data.RecordState;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.view.PopupToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Rules the main jobs rest on: registration failures and ads, the recording's pause/resume marks, restore. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

	private static SharedPreferences sysParam() {
		// Mode 0 is MODE_PRIVATE, and this is the preferences file whose registration values the
		// tests seed and read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SysParam", 0);
	}

	private static boolean failureArrived() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast without RegSuccess defaults to true here, so it is not taken as a
			// failure.
			if (i.getAction().equals("intent.extra.outdoortrakcer.baidu.REGISTER_PESPOND") && !i.getBooleanExtra("RegSuccess", true)) {
				return true;
			}
		}
		return false;
	}

	/** The register server does not answer: one try, one retry 30 s later, then the failure reaches MainActivity. */
	private static MainActivity startWithoutServer() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		// Each pass sleeps 100 ms and idles the looper for 2 s, so 40 passes cover 80 s of looper
		// time, enough for the retry 30 s after the first try.
		for (int i = 0; i < 40 && !failureArrived(); i++) {
			Thread.sleep(100);
			AppTestSupport.idle(2000);
		}
		assertTrue(failureArrived());
		AppTestSupport.idle(100);
		return main;
	}

	@Test
	public void registrationFailureCountedOncePerDayAdsAfterThirty() throws Exception {
		// An old failure date makes today's failure count, so 28 becomes 29, which is still short
		// of the ads.
		sysParam().edit().putString("RegFailDate", "2000-01-01").putInt("RegFailTimes", 28).commit();
		startWithoutServer();
		assertEquals(29, sysParam().getInt("RegFailTimes", 0));
		assertFalse(sysParam().getBoolean("DisplayAD", false));
		// The upgrade service's wake lock, taken for the registration, is let go once it has failed.
		assertEquals("AcmeService", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		// Reads the latest wake lock handed out, checking its tag and that it is no longer held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void thirtiethDayOfFailureShowsAds() throws Exception {
		sysParam().edit().putString("RegFailDate", "2000-01-01").putInt("RegFailTimes", 29).commit();
		MainActivity main = startWithoutServer();
		// The failure that would make the count 30 switches ads on, while the stored count still
		// reads 29.
		assertTrue(sysParam().getBoolean("DisplayAD", false));
		assertEquals(29, sysParam().getInt("RegFailTimes", 0));
		// The ad area is checked after another second of idling.
		AppTestSupport.idle(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_adarea).getVisibility());
	}

	@Test
	public void secondFailureOnTheSameDayIsNotCounted() throws Exception {
		// Today's date is already stored, so this failure leaves the count at 29 and ads off.
		sysParam().edit().putString("RegFailDate", App.formatNow("yyyy-MM-dd")).putInt("RegFailTimes", 29).commit();
		MainActivity main = startWithoutServer();
		assertEquals(29, sysParam().getInt("RegFailTimes", 0));
		assertFalse(sysParam().getBoolean("DisplayAD", false));
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_adarea).getVisibility());
	}

	@Test
	public void pauseWithoutStartMarkAddsNoMarkAndStopWhilePausedEndsAtPauseMark() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackController recorder = App.getInstance().getTrackRecorder();
		// A fix before the start, so the new track begins with no fix of its own.
		RecordTrackTest.fix(29.999, 120.0);
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		String start = recorder.getRecordingTrack().getStartTime();
		// No fix since the start: no start mark, so pausing adds no pause mark and resuming records at once.
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		assertTrue(recorder.isPaused());
		assertEquals(0, RecordTrackTest.marks(start, 4));
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		// With no pause mark written, resuming records at once and does not wait for a fix.
		assertFalse(recorder.isWaitingResume());

		RecordTrackTest.fix(30.0, 120.0);
		// The first fix after resuming writes the start mark, and a pause now adds one pause mark.
		assertEquals(1, RecordTrackTest.marks(start, 1));
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		assertEquals(1, RecordTrackTest.marks(start, 4));
		// Stopped while paused, the pause mark becomes the end mark.
		RecordTrackTest.stopAndSave(main, "Paused", "");
		assertEquals(0, RecordTrackTest.marks(start, 4));
		assertEquals(1, RecordTrackTest.marks(start, 2));
	}

	@Test
	public void discardedRecordingLeavesNoTrackOrMarks() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackController recorder = App.getInstance().getTrackRecorder();
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		String start = recorder.getRecordingTrack().getStartTime();
		RecordTrackTest.fix(30.0, 120.0);
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_off);
		AppTestSupport.idle(100);
		((PopupToolbar) TrackEditActivity.getInstance().findViewById(R.id.poptb_trackinfo))
				.findToolbarView(R.id.rl_toolbar_discard).performClick();
		// The left button confirms the discard.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(100);

		assertFalse(recorder.isRecording());
		// Discarding returns the recorder to GPS monitoring and the main screen to the map tab.
		assertEquals(TrackMode.MODE_GPS_MONITORING, recorder.getMode());
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertEquals(0, RecordTrackTest.marks(start, 1));
		assertEquals(0, App.getInstance().getDatabase().countRows("t_track_info"));
	}

	@Test
	public void unfinishedPausedTrackIsRestoredAndResumesAtNextFix() throws Exception {
		// The database is seeded after prepare and before startMain, so the paused track is
		// already there when the app starts.
		AppTestSupport.prepare();
		TrackInfo left = new TrackInfo();
		left.setStartTime("2020-05-01 08:00:00");
		left.setName("Left");
		left.setRemark("");
		// A track left with status RECORD_PAUSE and one start mark is what start-up restores as
		// the recording track.
		left.setStatus(RecordState.RECORD_PAUSE);
		TrackInfo.insertTrackRecord(left);
		MarkInfo first = new MarkInfo();
		first.setTrackTime(left.getStartTime());
		first.setMarkTime("2020-05-01 08:00:05");
		first.setLatitude(30);
		first.setLongitude(120);
		first.setMarkType(1);
		MarkInfo.saveMark(first);

		MainActivity main = AppTestSupport.startMain();
		TrackController recorder = App.getInstance().getTrackRecorder();
		assertTrue(recorder.isPaused());
		assertEquals(left.getStartTime(), recorder.getRecordingTrack().getStartTime());
		main.findViewById(R.id.bt_titlebar_left).performClick();
		// Restored while paused, the menu's first button reads resume.
		assertEquals(main.getString(R.string.main_toolbar_resume),
				((TextView) main.markPopup.findContentView(R.id.tv_toolbar_on_text)).getText().toString());
		main.markPopup.findContentView(R.id.rl_toolbar_on).performClick();
		// Resuming a restored track waits for the next fix, which then writes one type 5 mark.
		assertTrue(recorder.isWaitingResume());
		RecordTrackTest.fix(30.001, 120.0);
		assertFalse(recorder.isWaitingResume());
		assertEquals(1, RecordTrackTest.marks(left.getStartTime(), 5));
	}
}
