/*
 * Walks through the offline map pages as a user would: adding a city from the searchable city
 * table, downloading it, pausing and resuming, showing it on the map and deleting it, and the help
 * pages with their guide dialog and page dots. next checks and builds each activity the previous
 * one started. The city table's answer is handed back by hand with receiveResult. Both tests mount
 * external storage first, because the offline page depends on it.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 20: more -> offline maps; pick a city by search, watch it download, pause/resume, show on map, delete. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

	/**
	 * Takes the next recorded intent from the given activity and fails unless it names the
	 * expected class. It then creates, starts and resumes that class with the intent and runs the
	 * looper for 100 ms.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		AppTestSupport.idle(100);
		return a;
	}

	/** More page from the main toolbar, then its offline maps row. */
	static OffLineActivity openOffline(MainActivity main) {
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_more).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		more.findViewById(R.id.more_offline).performClick();
		return next(more, OffLineActivity.class);
	}

	/**
	 * Reads the status text of the first laid-out row, so the list must show at least one row.
	 */
	static String rowStatus(OffLineActivity off) {
		ListView lv = (ListView) off.findViewById(R.id.lv_offline_list);
		return ((TextView) lv.getChildAt(0).findViewById(R.id.tv_offline_status)).getText().toString();
	}

	@Test
	public void picksCityDownloadsPausesShowsAndDeletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		OffLineActivity off = openOffline(main);
		ListView lv = (ListView) off.findViewById(R.id.lv_offline_list);
		assertEquals(0, lv.getAdapter().getCount());

		off.findViewById(R.id.bt_offline_add).performClick();
		// Only peeked here, because next() still takes the same intent off the record, and
		// receiveResult needs the request intent to route the answer.
		Intent request = shadowOf(off).peekNextStartedActivityForResult().intent;
		OffLineTableActivity table = next(off, OffLineTableActivity.class);
		ListView cities = (ListView) table.findViewById(R.id.lv_offlinetable_list);
		assertTrue(cities.getAdapter().getCount() > 10);
		((EditText) table.findViewById(R.id.tv_offlinetable_search)).setText("杭");
		AppTestSupport.idle(100);
		assertEquals(1, cities.getAdapter().getCount());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertTrue(table.isFinishing());
		// The table finished itself with a result that Robolectric does not deliver, so its code
		// and data are passed to the offline page here.
		shadowOf(off).receiveResult(request, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());

		// After 1.2 s of looper time the list holds the picked city, with a status at 20%.
		AppTestSupport.idle(1200);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("杭州", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_offline_name)).getText().toString());
		assertEquals("正在下载(20%)", rowStatus(off));

		// Tapping the row shows its button strip. Its download button pauses the download and the
		// label turns to the start text.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		View row = lv.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.LinearLayoutButton).getVisibility());
		row.findViewById(R.id.bt_offline_download).performClick();
		AppTestSupport.idle(1000);
		assertEquals("已暂停(20%)", rowStatus(off));
		Button download = (Button) lv.getChildAt(0).findViewById(R.id.bt_offline_download);
		assertEquals(off.getString(R.string.offline_but_download_start), download.getText().toString());
		download.performClick();
		// After resuming and five seconds of looper time, the row hides its download button.
		AppTestSupport.idle(5000);
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.bt_offline_download).getVisibility());

		// Showing the city finishes the offline page, switches the main screen to the map tab and
		// centres the map. Only the latitude is checked.
		lv.getChildAt(0).findViewById(R.id.bt_offline_search).performClick();
		GeoPoint centre = TrackMapActivity.getInstance().mapView.getMapCenter();
		assertEquals(30274000, centre.getLatitudeE6());
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertTrue(off.isFinishing());

		// A newly opened offline page still lists the city, so the list outlives the activity.
		// Deleting from the row's strip empties the adapter at once.
		off = openOffline(main);
		lv = (ListView) off.findViewById(R.id.lv_offline_list);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		lv.getChildAt(0).findViewById(R.id.bt_offline_delete).performClick();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void helpPagesShowGuideAndFollowTheSwipe() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		OffLineActivity off = openOffline(main);
		off.findViewById(R.id.bt_offline_record).performClick();
		OffLineHelpActivity help = next(off, OffLineHelpActivity.class);
		// Opening the help page shows the guide dialog straight away, and its switch image closes
		// it.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.ivswitch).performClick();
		assertFalse(guide.isShowing());

		ViewPager pager = (ViewPager) help.findViewById(R.id.awesomepager);
		ViewGroup dots = (ViewGroup) help.findViewById(R.id.pageControl);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Moving to the second page updates currentIndex, while the dots stay at three.
		pager.setCurrentItem(1);
		AppTestSupport.idle(500);
		assertEquals(1, help.currentIndex);
		assertEquals(3, dots.getChildCount());
	}
}
