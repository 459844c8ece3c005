package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the bottom switcher, the title-bar buttons and the track and mark menus show the main pages. */
@RunWith(RobolectricTestRunner.class)
public class SwitchPagesTest {

	/**
	 * Waits for the posted page switch, then checks both the tab and that the page's instance
	 * exists.
	 */
	private static void shown(MainActivity main, MainTab tab, Object page) {
		AppTestSupport.idle(100);
		assertEquals(tab, main.getCurrentMode());
		assertNotNull(page);
	}

	@Test
	public void switcherTitleBarAndMenusShowPages() throws Exception {
		MediaDevice.install();
		MainActivity main = AppTestSupport.startMain();

		main.findViewById(R.id.bt_switcher_compass).performClick();
		shown(main, MainTab.COMPASS, TrackCompassActivity.getInstance());
		main.findViewById(R.id.bt_switcher_journey).performClick();
		shown(main, MainTab.JOURNEY, JourneyActivity.getInstance());

		// On a page other than the map the right button opens the mark menu.
		main.findViewById(R.id.bt_titlebar_right).performClick();
		main.markPopup.findContentView(R.id.rl_toolbar_marklist).performClick();
		shown(main, MainTab.MARKS, MarkActivity.getInstance());
		main.findViewById(R.id.bt_titlebar_right).performClick();
		// On the marks page the mark menu hides its own "mark list" entry.
		assertEquals(View.GONE, main.markPopup.findContentView(R.id.rl_toolbar_marklist).getVisibility());
		// Closes the menu just opened, so the next title-bar tap reaches the button.
		main.closePopupIfShown();
		// On the marks page the left button closes it back to the last switcher page.
		main.findViewById(R.id.bt_titlebar_left).performClick();
		shown(main, MainTab.JOURNEY, JourneyActivity.getInstance());

		// Away from the map, the left button opens the menu with the track list entry.
		main.findViewById(R.id.bt_titlebar_left).performClick();
		main.markPopup.findContentView(R.id.rl_toolbar_tracklist).performClick();
		// The track list page has no static instance, so it is taken from the local activity
		// manager.
		shown(main, MainTab.TRACKS, (TrackListActivity) main.getLocalActivityManager().getCurrentActivity());
		// Closing the track list returns to the switcher page shown before it, here the journey
		// page.
		main.closeCurrentActivity();
		shown(main, MainTab.JOURNEY, JourneyActivity.getInstance());

		main.findViewById(R.id.bt_switcher_map).performClick();
		shown(main, MainTab.MAP, TrackMapActivity.getInstance());
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_on);
		RecordTrackTest.trackMenu(main, R.id.rl_toolbar_trackdetail);
		shown(main, MainTab.TRACKINFO, TrackInfoActivity.getInstance());
		// The edit page must hold the very track being recorded, not a copy.
		assertSame(App.getInstance().getTrackRecorder().getRecordingTrack(), TrackEditActivity.getInstance().trackInfo);
	}
}
