/*
 * Checks two guards of the offline maps, reusing OfflineMapsTest's navigation helpers. Picking the
 * city table's first row, which holds a heading, adds nothing to the offline list. With external
 * storage reported removed, opening the offline page shows only a toast and sets no list adapter.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the offline maps rest on: a heading row picks no city; without the SD card only a warning shows. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

	@Test
	public void headingRowStartsNothingAndNoSdCardOnlyWarns() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		OffLineActivity off = OfflineMapsTest.openOffline(main);
		off.findViewById(R.id.bt_offline_add).performClick();
		Intent request = shadowOf(off).peekNextStartedActivityForResult().intent;
		OffLineTableActivity table = OfflineMapsTest.next(off, OffLineTableActivity.class);
		ListView cities = (ListView) table.findViewById(R.id.lv_offlinetable_list);
		assertEquals("热门城市", ((TextView) cities.getChildAt(0).findViewById(R.id.tv_offlinetable_name)).getText().toString());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		// The table's result is delivered even though no city was picked, so the offline page
		// itself has to ignore it. The list still counts zero after a second of looper time.
		shadowOf(off).receiveResult(request, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());
		AppTestSupport.idle(1000);
		assertEquals(0, ((ListView) off.findViewById(R.id.lv_offline_list)).getAdapter().getCount());

		// The storage state is changed before the page is reopened, and the warning is expected on
		// opening.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		off = OfflineMapsTest.openOffline(main);
		assertEquals(main.getString(R.string.offline_storer_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) off.findViewById(R.id.lv_offline_list)).getAdapter());
	}
}
