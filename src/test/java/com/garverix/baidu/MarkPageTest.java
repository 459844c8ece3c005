/*
 * Checks that the mark menu's list entry opens the marks page, where a switcher swaps the picture
 * grid and the way-mark list in one container. The popup toolbar is visible only with the grid
 * showing. The title bar's left button goes back to the compass mode.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: mark menu -> mark list opens the marks page: picture grid and way-mark list behind a switcher. */
@RunWith(RobolectricTestRunner.class)
public class MarkPageTest {

	@Test
	public void gridAndWayMarkListBehindSwitcher() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		MediaDevice.install();
		// Switches the main activity to MARKS mode, with the picture grid as its first tab.
		MarkSteps.markMenu(main, R.id.rl_toolbar_marklist);

		assertEquals(MainTab.MARKS, main.getCurrentMode());
		MarkActivity marks = MarkActivity.getInstance();
		FrameLayout container = (FrameLayout) marks.findViewById(R.id.fl_track_container);
		assertEquals(ContentType.PictureGird, marks.getCurrentTab());
		// The container's first child is the picture list's decor view, so the grid is hosted
		// inside the marks page.
		assertSame(PictureListActivity.getInstance().getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(View.VISIBLE, main.getPopupToolbar().getVisibility());
		assertNotNull(main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_slide));

		main.findViewById(R.id.bt_switcher_waymark).performClick();
		assertEquals(ContentType.WayMark, marks.getCurrentTab());
		// The way-mark list activity is looked up by the tab's name in the local activity manager.
		WayMarkListActivity list = (WayMarkListActivity) marks.getLocalActivityManager()
				.getActivity(ContentType.WayMark.toString());
		assertSame(list.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(View.GONE, main.getPopupToolbar().getVisibility());
		// Nothing has been recorded, so the list shows its empty view.
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());

		main.findViewById(R.id.bt_switcher_photo).performClick();
		assertEquals(ContentType.PictureGird, marks.getCurrentTab());
		assertSame(PictureListActivity.getInstance().getWindow().getDecorView(), container.getChildAt(0));

		// The title bar's left button closes the marks page back to the switcher page it came from.
		main.findViewById(R.id.bt_titlebar_left).performClick();
		AppTestSupport.idle(100);
		assertEquals(MainTab.COMPASS, main.getCurrentMode());
		assertNotNull(main.findViewById(R.id.bt_switcher_map));
	}
}
