/*
 * Robolectric tests that build a TitleBar and a TabView on the test application with no XML
 * attributes and check, through findViewById on the inflated children, that the title text, click
 * listeners, visibility and tab selection reach the right child views.
 */
package com.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garverix.baidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title bar inflates the app's layout from the resource apk and binds its buttons and title. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	@Test
	public void inflatesLayoutAndBindsItsViews() {
		Context context = RuntimeEnvironment.getApplication();
		TitleBar bar = new TitleBar(context, null);
		bar.inflateLayout(R.layout.main_titlebar);
		bar.setTitleText(R.string.app_name);
		// A lambda can capture only effectively final locals, so the flag lives in a one-element
		// array that the listener writes and the assertion reads.
		final boolean[] clicked = { false };
		bar.setLeftClickListener(v -> clicked[0] = true);
		bar.setRightVisibility(View.GONE);

		assertEquals(context.getString(R.string.app_name),
				((TextView) bar.findViewById(R.id.tv_titlebar_title)).getText().toString());
		((Button) bar.findViewById(R.id.bt_titlebar_left)).performClick();
		assertTrue(clicked[0]);
		assertEquals(View.GONE, bar.findViewById(R.id.bt_titlebar_right).getVisibility());
	}

	/** A switcher with fewer registered backgrounds than tabs still takes its listener and selections. */
	@Test
	public void tabViewWithFewerBackgroundsThanTabs() {
		Context context = RuntimeEnvironment.getApplication();
		TabView tabs = new TabView(context, null);
		tabs.setLayout(context, R.layout.main_switcher);
		// Only the map tab gets backgrounds, so clicking the journey tab checks that a tab with
		// none still reaches the listener.
		tabs.setItemBackgrounds(R.id.bt_switcher_map, R.drawable.switcher_normal, R.drawable.switcher_selected);
		final View[] selected = { null };
		tabs.setTabListener(v -> selected[0] = v);
		assertTrue(tabs.selectTab(R.id.bt_switcher_map));
		tabs.findViewById(R.id.bt_switcher_journey).performClick();
		assertEquals(R.id.bt_switcher_journey, selected[0].getId());
	}
}
