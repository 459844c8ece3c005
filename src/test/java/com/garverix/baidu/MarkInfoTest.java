package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AddressServer;

/** Job 15: mark info views and edits a way mark's remark, saves, queries the address, deletes, returns to the map. */
@RunWith(RobolectricTestRunner.class)
public class MarkInfoTest {

	@Test
	public void editSaveQueryDeleteAndReturnToMap() throws Exception {
		// The server is stopped in finally, so a failing assertion does not leave it running.
		AddressServer server = AddressLookupTest.addressServer();
		try {
			MainActivity main = MarkSteps.recordWithFix(30.0, 120.0);
			main.getSharedPreferences("SysParam", 0).edit()
					.putString("AddressUrl", server.url()).commit();
			MarkSteps.addWayMark(main, "bridge");
			// 0.0015 degrees further north, so the second way mark has its own position.
			TrackSteps.fix(30.0015, 120.0, 2f, 50, 5f);
			MarkSteps.addWayMark(main, "tower");
			WayMarkListActivity list = MarkSteps.openWayMarkList(main);
			// Row 0 is "bridge", the first way mark.
			MarkInfoActivity info = MarkSteps.openRow(list, 0);
			// The content is drawn, not squeezed out by the toolbar, and no arrow covers the remark.
			Rect remark = new Rect(), arrow = new Rect();
			assertTrue(info.remarkEdit.getGlobalVisibleRect(remark));
			for (View v : new View[] { info.leftSwitcher, info.rightSwitcher })
				assertFalse(v.getGlobalVisibleRect(arrow) && Rect.intersects(remark, arrow));
			// The remark is light on the page's dark ground.
			assertTrue(Color.luminance(info.remarkEdit.getCurrentTextColor())
					- Color.luminance(info.getColor(R.color.marks_page_bg)) > 0.5);
			// Next reaches the last mark: only "previous" is offered.
			info.rightSwitcher.performClick();
			assertEquals(View.VISIBLE, info.leftSwitcher.getVisibility());
			assertEquals(View.INVISIBLE, info.rightSwitcher.getVisibility());
			// Goes back to "bridge" for the edits below.
			info.leftSwitcher.performClick();

			// Opens read-only; the lock button unlocks the remark for editing.
			assertFalse(info.remarkEdit.isFocusable());
			info.findViewById(R.id.iv_markinfo_readonly).performClick();
			assertTrue(info.remarkEdit.isFocusable());
			info.remarkEdit.setText("old bridge");
			info.findViewById(R.id.rl_toolbar_save).performClick();
			AppTestSupport.idle(100);
			assertEquals("old bridge", remark(list, 0));
			assertEquals("old bridge", column("remark", 0));

			info.findViewById(R.id.iv_markinfo_queryaddr).performClick();
			// Waits at most 50 rounds of 100 ms for status 1, the found address.
			for (int i = 0; i < 50 && info.wayMark.getAddressStatus() != 1; i++) {
				Thread.sleep(100);
				AppTestSupport.idle(100);
			}
			assertEquals("ZhejiangHangzhouWest Lake", info.addressText.getText().toString());
			assertEquals("ZhejiangHangzhouWest Lake", column("address", 0));
			assertEquals("ZhejiangHangzhouWest Lake", WayMarkListTest.text(
					list.listView.getAdapter().getView(0, null, list.listView), R.id.tv_waymark_address));

			// Delete asks first; the list loses the row and mark info moves on to the next mark.
			info.findViewById(R.id.rl_toolbar_delete).performClick();
			((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left)).performClick();
			AppTestSupport.idle(100);
			assertEquals(1, list.listView.getAdapter().getCount());
			// Deleting "bridge" moves to "tower", the last mark, so next stays hidden.
			assertEquals("tower", info.remarkEdit.getText().toString());
			assertEquals(View.INVISIBLE, info.rightSwitcher.getVisibility());

			info.findViewById(R.id.rl_toolbar_returnmap).performClick();
			AppTestSupport.idle(100);
			assertTrue(info.isFinishing());
			assertEquals(MainTab.MAP, main.getCurrentMode());
			assertEquals(1, TrackMapActivity.getInstance().wayOverlay.size());
			// The one remaining way mark is the one selected.
			assertEquals(0, TrackMapActivity.getInstance().wayOverlay.getSelectedIndex());
		} finally {
			server.stop();
		}
	}

	static String remark(WayMarkListActivity list, int row) {
		return WayMarkListTest.text(list.listView.getAdapter().getView(row, null, list.listView), R.id.tv_waymark_remark);
	}

	/** A column of the n-th way mark of the database, in id order. */
	static String column(String name, int n) {
		// name is put into the SQL text as it stands, so only column names belong here. An n past
		// the last row makes moveToPosition fail and getString throw.
		Cursor c = App.getInstance().getDatabase().query("select " + name + " from t_way_mark order by id", null);
		c.moveToPosition(n);
		String value = c.getString(0);
		c.close();
		return value;
	}
}
