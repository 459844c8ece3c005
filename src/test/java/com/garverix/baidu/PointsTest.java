/*
 * Checks the map's points area: the balance it shows, the rule dialog it opens with its award and
 * spend lists, the free-points button offline and online, and closing the dialog. The network is
 * switched through the ConnectivityManager shadow between two clicks on the same button, so the
 * toast comes from the offline click and the ad area from the online one.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.PointRuleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 24: the map's points area shows the points and opens the rules; free points need the network. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Test
	public void pointsAreaOpensRulesAndFreePointsNeedNetwork() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackMapActivity map = TrackMapActivity.getInstance();
		// The balance shown on a fresh start is 15.
		assertEquals("15", ((TextView) map.findViewById(R.id.tv_points)).getText().toString());

		map.findViewById(R.id.ll_point_area).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		assertEquals(PointRuleDialog.class, rules.getClass());
		// Photo and free points; the ad row only when ads are shown.
		assertEquals(2, ((ListView) rules.findViewById(R.id.lv_pointrule_awardlist)).getAdapter().getCount());
		// The spend list has three rows.
		assertEquals(3, ((ListView) rules.findViewById(R.id.lv_pointrule_spendlist)).getAdapter().getCount());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the free-points click only shows the no-network toast and leaves
		// the ad area gone.
		shadowOf(cm).setActiveNetworkInfo(null);
		View free = rules.findViewById(R.id.bt_pointrule_freeobtainPoints);
		free.performClick();
		assertEquals(main.getString(R.string.point_free_obtainpoints_nonetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, rules.findViewById(R.id.ll_adarea).getVisibility());

		// With a connected Wi-Fi network, the same click shows the ad area.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		free.performClick();
		assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_adarea).getVisibility());

		rules.findViewById(R.id.bt_pointrule_ok).performClick();
		// OK dismisses the rule dialog.
		assertFalse(rules.isShowing());
	}
}
