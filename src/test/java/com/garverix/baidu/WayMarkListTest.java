package com.garverix.baidu;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the way-mark list shows its rows, a row opens mark info with prev/next, new marks arrive by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WayMarkListTest {

	@Test
	public void rowsOpenMarkInfoAndFollowBroadcasts() throws Exception {
		MainActivity main = MarkSteps.recordWithFix(30.0, 120.0);
		WayMarkListActivity list = MarkSteps.openWayMarkList(main);
		ListView view = list.listView;
		// A fresh recording has no way marks, so the list opens on its empty view.
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());

		// Way marks added while the list is open arrive by the mark broadcast.
		MarkSteps.addWayMark(main, "first");
		assertEquals(View.GONE, list.emptyView.getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
		// Each mark gets its own fix: 30.0015° is about 167 m and 30.002° about 222 m north of the
		// first, small enough that rows show metres.
		TrackSteps.fix(30.0015, 120.0, 2f, 50, 5f);
		MarkSteps.addWayMark(main, "second");
		TrackSteps.fix(30.002, 120.0, 2f, 50, 5f);
		MarkSteps.addWayMark(main, "third");
		assertEquals(3, view.getAdapter().getCount());
		View row = view.getAdapter().getView(2, null, view);
		assertEquals("third", text(row, R.id.tv_waymark_remark));
		assertEquals(" m", text(row, R.id.tv_waymark_distance_unit));
		// No address is looked up in the test, so the row shows the no-address text.
		assertEquals(main.getString(R.string.markinfo_no_address), text(row, R.id.tv_waymark_address));

		MarkInfoActivity info = MarkSteps.openRow(list, 1);
		assertEquals("second", info.remarkEdit.getText().toString());
		assertEquals(View.VISIBLE, info.leftSwitcher.getVisibility());
		assertEquals(View.VISIBLE, info.rightSwitcher.getVisibility());
		// The switchers fade out after two seconds and come back on a touch.
		AppTestSupport.idle(3000);
		assertEquals(View.INVISIBLE, info.leftSwitcher.getVisibility());
		info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, info.leftSwitcher.getVisibility());
		info.rightSwitcher.performClick();
		assertEquals("third", info.remarkEdit.getText().toString());
		// From the third mark, two steps back reach the first, and the list's selection follows to
		// row 0.
		info.leftSwitcher.performClick();
		info.leftSwitcher.performClick();
		assertEquals("first", info.remarkEdit.getText().toString());
		assertEquals(0, list.adapter.getSelectedIndex());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
