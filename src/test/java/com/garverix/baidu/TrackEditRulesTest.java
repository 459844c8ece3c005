/*
 * Exercises the guard rules of the track info page through clicks on real views. Leaving or
 * switching pages with an unsaved name edit raises a three-button prompt, and deleting asks for
 * confirmation. The new-track page reached from the stop item checks the name and confirms a
 * discard. Each test records tracks with TrackSteps and answers the newest dialog through answer.
 * Outcomes are checked in t_track_info through rows.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the track info page rests on: the unsaved-changes prompt, delete confirm, the new-track page. */
@RunWith(RobolectricTestRunner.class)
public class TrackEditRulesTest {

	/**
	 * Counts t_track_info rows whose name matches exactly. A result of 0 means no track was saved
	 * under that name or it was deleted; 1 means one was saved.
	 */
	static int rows(String name) {
		Cursor c = App.getInstance().getDatabase()
				.query("select count(*) from t_track_info where name='" + name + "'");
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Clicks one button of the newest dialog after checking that it is showing, and returns that
	 * dialog. The previous click must have opened it, or an older dialog gets the answer.
	 */
	static Dialog answer(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TrackSteps.click(d.getWindow().getDecorView(), button);
		return d;
	}

	@Test
	public void unsavedChangesPromptStaysDiscardsOrSaves() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackListActivity list = TrackSteps.savedTracks(main, "Walk1");
		TrackInfoActivity info = TrackInfoTest.open(main, list, 0);
		TrackEditActivity edit = TrackEditActivity.getInstance();
		// The page opens read-only, so the lock is tapped first to let the name field take edits.
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.iv_trackinfo_readonly);
		edit.nameEdit.setText("Hill");

		// Back with an unsaved change raises the prompt instead of closing. Cancel keeps the page
		// open and the typed name in place.
		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_titlebar_left);
		answer(R.id.bt_dialog_right); // cancel
		assertFalse(info.isFinishing());
		assertEquals("Hill", edit.nameEdit.getText().toString());

		// Switching to statistics raises the same prompt. Yes saves Hill before the statistics
		// page shows, so exactly one row carries that name.
		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_switcher_statistics);
		answer(R.id.bt_dialog_left); // yes: saved, then the statistics page
		assertEquals(1, rows("Hill"));
		assertEquals(InfoPage.Statistics, info.getCurrentPage());

		TrackSteps.click(info.getWindow().getDecorView(), R.id.bt_switcher_baseinfo);
		edit = TrackEditActivity.getInstance();
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.iv_trackinfo_readonly);
		edit.nameEdit.setText("Lake");
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.rl_toolbar_back);
		// No drops the Lake edit and still closes the page. No row gets that name, and the info
		// activity finishes.
		answer(R.id.bt_dialog_middle); // no: the edit is dropped and the page closes
		assertEquals(0, rows("Lake"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void deleteAsksFirstThenShowsTheNextTrack() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackListActivity list = TrackSteps.savedTracks(main, "Walk1", "Walk2");
		// The list shows the newest track first, so row 0 opens Walk2.
		TrackInfoActivity info = TrackInfoTest.open(main, list, 0);
		TrackEditActivity edit = TrackEditActivity.getInstance();

		TrackSteps.click(edit.getWindow().getDecorView(), R.id.rl_toolbar_delete);
		answer(R.id.bt_dialog_right); // cancel
		assertEquals(1, rows("Walk2"));
		TrackSteps.click(edit.getWindow().getDecorView(), R.id.rl_toolbar_delete);
		// The confirmed delete removes Walk2, and the page moves on to the remaining track, Walk1.
		// The list behind it drops to one row.
		answer(R.id.bt_dialog_left);
		assertEquals(0, rows("Walk2"));
		assertEquals("Walk1", TrackEditActivity.getInstance().nameEdit.getText().toString());
		assertEquals(1, list.listView.getAdapter().getCount());

		// Deleting the last track leaves nothing to show. The info page finishes and the list
		// shows its empty view.
		TrackSteps.click(TrackEditActivity.getInstance().getWindow().getDecorView(), R.id.rl_toolbar_delete);
		answer(R.id.bt_dialog_left);
		assertEquals(0, rows("Walk1"));
		assertTrue(info.isFinishing());
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
	}

	@Test
	public void newTrackPageChecksTheNameAndDiscardsAfterConfirm() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		// The recording is left unsaved, so the info page opened from the track menu shows the
		// recorder's current track and its generated name.
		TrackSteps.record(main);
		TrackSteps.trackMenu(main, R.id.rl_toolbar_trackdetail);
		assertEquals(MainTab.TRACKINFO, main.getCurrentMode());
		String name = TrackEditActivity.getInstance().nameEdit.getText().toString();
		assertEquals(main.trackRecorder.getRecordingTrack().getName(), name);
		TrackSteps.click(TrackEditActivity.getInstance().getWindow().getDecorView(), R.id.rl_toolbar_back);
		assertEquals(MainTab.MAP, main.getCurrentMode());

		TrackSteps.trackMenu(main, R.id.rl_toolbar_off);
		TrackEditActivity edit = TrackEditActivity.getInstance();
		View page = edit.getWindow().getDecorView();
		// An empty name is refused with the name_null toast and a name containing a space with the
		// name_space toast. The recording keeps running in both cases.
		edit.nameEdit.setText("");
		TrackSteps.click(page, R.id.rl_toolbar_off);
		assertEquals(main.getString(R.string.trackinfo_name_null), ShadowToast.getTextOfLatestToast());
		edit.nameEdit.setText("a b");
		TrackSteps.click(page, R.id.rl_toolbar_off);
		assertEquals(main.getString(R.string.trackinfo_name_space), ShadowToast.getTextOfLatestToast());
		assertTrue(main.trackRecorder.isRecording());

		TrackSteps.click(page, R.id.rl_toolbar_discard);
		answer(R.id.bt_dialog_right); // cancel
		assertTrue(main.trackRecorder.isRecording());
		TrackSteps.click(page, R.id.rl_toolbar_discard);
		// A confirmed discard stops the recording and saves no row under its name. It also clears
		// the displayed track and returns to the map tab.
		answer(R.id.bt_dialog_left);
		assertFalse(main.trackRecorder.isRecording());
		assertEquals(0, rows(name));
		assertNull(main.trackRecorder.getDisplayTrack());
		assertEquals(MainTab.MAP, main.getCurrentMode());
	}
}
