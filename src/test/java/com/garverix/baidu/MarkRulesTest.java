package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.MarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the mark jobs rest on: unsaved remarks are never dropped unasked, the read-only lock, prev/next ends. */
@RunWith(RobolectricTestRunner.class)
public class MarkRulesTest {

	@Test
	public void remarkDialogAsksBeforeDroppingText() throws Exception {
		// The mark menu opens the remark dialog only while recording with a fix; see
		// wayMarkNeedsRecordingAndFix.
		MainActivity main = MarkSteps.recordWithFix(30.0, 120.0);
		MarkSteps.markMenu(main, R.id.rl_toolbar_waymark);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_remark)).setText("typed");
		// Back with typed text leaves the edit dialog open and shows a second question dialog on
		// top of it.
		back(edit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotSame(edit, ask);
		assertTrue(edit.isShowing());
		ask.findViewById(R.id.bt_dialog_right).performClick(); // "no": drop the text, close both
		AppTestSupport.idle(500);
		assertFalse(edit.isShowing());
		// Answering "no" stores nothing.
		assertEquals(0, count());

		// A new dialog opens after the last was dropped; "yes" on the question saves the remark.
		MarkSteps.markMenu(main, R.id.rl_toolbar_waymark);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_remark)).setText("kept");
		back(edit);
		// The left button of the question is "yes".
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(500);
		assertEquals(1, count());
		assertEquals("kept", MarkInfoTest.column("remark", 0));
	}

	@Test
	public void markInfoGuardsUnsavedRemark() throws Exception {
		MainActivity main = MarkSteps.recordWithFix(30.0, 120.0);
		MarkSteps.addWayMark(main, "a");
		TrackSteps.fix(30.0015, 120.0, 2f, 50, 5f);
		MarkSteps.addWayMark(main, "b");
		WayMarkListActivity list = MarkSteps.openWayMarkList(main);
		// Row 0 is mark "a", the earlier of the two.
		MarkInfoActivity info = MarkSteps.openRow(list, 0);

		// Ends: no previous before the first mark.
		assertFalse(info.leftVisible);
		// Tapping the hidden previous switcher must leave the page on "a".
		info.leftSwitcher.performClick();
		assertEquals("a", info.remarkEdit.getText().toString());

		// Locking with an edited remark asks; "no" restores the stored remark and locks.
		info.findViewById(R.id.iv_markinfo_readonly).performClick();
		info.remarkEdit.setText("a2");
		info.findViewById(R.id.iv_markinfo_readonly).performClick();
		// In this three-button question the middle button is "no".
		answer(R.id.bt_dialog_middle);
		assertEquals("a", info.remarkEdit.getText().toString());
		assertFalse(info.remarkEdit.isFocusable());

		// Moving on with an edited remark asks; "no" moves without saving.
		info.findViewById(R.id.iv_markinfo_readonly).performClick();
		info.remarkEdit.setText("a3");
		info.rightSwitcher.performClick();
		answer(R.id.bt_dialog_middle);
		assertEquals("b", info.remarkEdit.getText().toString());
		// Only the page moved; the stored remark of row 0 is still the old one.
		assertEquals("a", MarkInfoTest.column("remark", 0));

		// Ends: no next after the last mark.
		assertFalse(info.rightVisible);
		info.rightSwitcher.performClick();
		assertEquals("b", info.remarkEdit.getText().toString());

		// Back with an edited remark asks; "cancel" stays, "yes" saves and closes.
		info.remarkEdit.setText("b2");
		back(info);
		// The right button is "cancel": the page stays open with the edited text.
		answer(R.id.bt_dialog_right);
		assertFalse(info.isFinishing());
		back(info);
		answer(R.id.bt_dialog_left);
		assertTrue(info.isFinishing());
		assertEquals("b2", MarkInfoTest.column("remark", 1));
		// The list row shows the saved remark as well as the database.
		assertEquals("b2", MarkInfoTest.remark(list, 1));

		// Deleting a mark with a neighbour keeps mark info open on the neighbour; deleting the last one closes it.
		info = MarkSteps.openRow(list, 1);
		info.findViewById(R.id.rl_toolbar_delete).performClick();
		answer(R.id.bt_dialog_left);
		assertFalse(info.isFinishing());
		assertEquals("a", info.remarkEdit.getText().toString());
		info.findViewById(R.id.rl_toolbar_delete).performClick();
		answer(R.id.bt_dialog_left);
		assertTrue(info.isFinishing());
		assertEquals(0, count());
		assertEquals(android.view.View.VISIBLE, list.emptyView.getVisibility());
	}

	@Test
	public void wayMarkNeedsRecordingAndFix() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		// The dialog count taken here proves that neither refusal below opens the remark dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		MarkSteps.markMenu(main, R.id.rl_toolbar_waymark);
		assertEquals(main.getString(R.string.main_not_recording), ShadowToast.getTextOfLatestToast());
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		MarkSteps.markMenu(main, R.id.rl_toolbar_waymark);
		assertEquals(main.getString(R.string.main_insertmark_notfix), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * A key press is a down and an up; the idle lets any dialog the key opens show before the
	 * caller reads it.
	 */
	static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle(100);
	}

	static void back(MarkInfoActivity info) {
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle(100);
	}

	/** Taps a button of the save question that is showing. */
	static void answer(int button) {
		// The check that it is showing keeps a click away from a dialog that has already closed.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(button).performClick();
		AppTestSupport.idle(100);
	}

	static int count() {
		// The cursor is closed here because the count is read once.
		android.database.Cursor c = App.getInstance().getDatabase().query("select count(*) from t_way_mark", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** A photo mark's and a track's unset texts are stored empty, never as the word "null". */
	@Test
	public void unsetTextsAreStoredEmpty() throws Exception {
		AppTestSupport.startMain();
		PhotoMark photo = new PhotoMark();
		photo.setTrackTime("2026-01-01 10:00:00");
		// The mark is written by three paths, each with remark, address and picture path never
		// set.
		MarkInfo.saveMark(photo);
		PhotoMark.insertQuietly(photo);
		PhotoMark.update(App.getInstance(), photo);
		TrackInfo track = new TrackInfo();
		track.setStartTime("2026-01-01 10:00:00");
		TrackInfo.insertTrackRecord(track);

		Cursor c = App.getInstance().getDatabase()
				.query("select remark,address,photo_path from t_photo_mark", null);
		assertTrue(c.moveToFirst());
		// Java joins a null as the text "null", so the sum is empty only when all three columns
		// are stored empty.
		assertEquals("", c.getString(0) + c.getString(1) + c.getString(2));
		c.close();
		assertEquals("", TrackInfoTest.stored("name", "2026-01-01 10:00:00"));
		assertEquals("", TrackInfoTest.stored("remark", "2026-01-01 10:00:00"));
	}
}
