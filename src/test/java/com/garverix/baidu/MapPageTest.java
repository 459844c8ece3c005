/*
 * Drives the map page through one recording run in a single test. Preferences fix the info-panel
 * slots before start-up. Four fixes place a start mark, a way mark, a photo mark and the location
 * arrow. The same marks then serve zoom, map mode, the three mark popups with their expander and
 * edit actions, prev/next wrapping, centring from the location popup and follow. Each step relies
 * on the selection, marks and map state left by the steps before it, so the order of the sections
 * matters.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garverix.baidu.map.LocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the map page while recording: location, info panel, zoom, map mode, centre, follow, mark popups. */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

	/** A finger's tap at the button's centre, through the main window (its decor hands it to the activity). */
	static void press(MainActivity main, View button) {
		// The button's top-left corner in window coordinates, so that half its width and height
		// give the point the touch lands on.
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The touch is fed to the decor view rather than the button, so it goes through normal
		// window dispatch and hit-testing; a button that is covered or off-screen would not get
		// it.
		PhotoSteps.touch(main.getWindow().getDecorView(), at[0] + button.getWidth() / 2f,
				at[1] + button.getHeight() / 2f, 50);
	}

	/** A popup's expander: the mark info page it opens. */
	static MarkInfoActivity expand(View popup, int id) {
		// The click only queues the start intent; getNextStartedActivity takes it from
		// Robolectric's queue, so a second call would not see the same intent.
		popup.findViewById(id).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup() creates, starts and resumes the page, so its views are filled before the caller
		// inspects it; close() then ends it and leaves the page object for queries.
		MarkInfoActivity info = Robolectric.buildActivity(MarkInfoActivity.class, intent).setup().get();
		info.close();
		return info;
	}

	/** A popup's edit: the remark dialog, saved with the text. */
	static void edit(View popup, int id, String remark) {
		popup.findViewById(id).performClick();
		// The edit click must show a MarkEditDialog as the newest dialog, otherwise the cast
		// fails.
		MarkEditDialog dialog = (MarkEditDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_remark)).setText(remark);
		dialog.findViewById(R.id.bt_save).performClick();
		// Lets the main looper run so the saved remark reaches the popup's text before the caller
		// reads it.
		AppTestSupport.idle(300);
	}

	static String text(View root, int id) {
		// Throws if the id is missing under root or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean visible(TrackMapActivity map, double lat, double lon) {
		// Converts the coordinates with the activity's own toGeoPoint, so the check uses the same
		// projection as the overlays.
		return map.mapViewControl.getBoundsChecker().isPointVisible(TrackMapActivity.toGeoPoint(lat, lon));
	}

	@Test
	public void mapPageWhileRecording() throws Exception {
		// Committed before startMain so the panel reads these choices when the map page is built;
		// the asserts below tie DISTANCE, ALTITUDE and SPEED to label indexes 2, 7 and 3.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_map_left_dialog_key", "DISTANCE").putString("pref_map_center_dialog_key", "ALTITUDE")
				.putString("pref_map_right_dialog_key", "SPEED").commit();
		MainActivity main = AppTestSupport.startMain();
		MediaDevice.install();
		TrackMapActivity map = TrackMapActivity.getInstance();
		View panel = map.findViewById(R.id.map_lin_base_info);
		String[] labels = map.getResources().getStringArray(R.array.pref_map_show_dialog_choices);
		assertEquals(labels[2], text(panel, R.id.map_tv_left_dialog_name));
		assertEquals(labels[7], text(panel, R.id.map_tv_center_dialog_name));
		assertEquals(labels[3], text(panel, R.id.map_tv_right_dialog_name));

		// recording: start mark at A, way mark at B, photo mark at C, the arrow at D
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.9000, 116.4000, 2f, 100, 5f);
		TrackSteps.fix(39.9005, 116.4005, 2f, 100, 5f);
		MarkSteps.addWayMark(main, "bridge");
		TrackSteps.fix(39.9010, 116.4010, 2f, 100, 5f);
		PhotoSteps.takePhoto(main, 0xff3366cc);
		main.findViewById(R.id.bt_switcher_map).performClick();
		// The fourth fix argument is what the ALTITUDE slot shows, formatted with two decimals:
		// 120 becomes "120.00" below.
		TrackSteps.fix(39.9015, 116.4015, 2f, 120, 5f);
		// Any LocationOverlay among the map's overlays counts as the arrow; its position in the
		// list is not checked.
		boolean arrow = false;
		for (Object o : map.overlays)
			arrow |= o instanceof LocationOverlay;
		assertTrue(arrow);
		assertEquals("120.00", text(panel, R.id.map_tv_center_dialog_vlaues));
		assertNotEquals("--", text(panel, R.id.map_tv_right_dialog_values));

		// zoom buttons and map mode
		int zoom = map.mapView.getZoomLevel();
		press(main, map.findViewById(R.id.bt_zoom_up));
		assertEquals(zoom + 1, map.mapView.getZoomLevel());
		press(main, map.findViewById(R.id.bt_zoom_down));
		assertEquals(zoom, map.mapView.getZoomLevel());
		// Waits long enough for the map's mark index to hold the start, way and photo marks, three
		// in all.
		AppTestSupport.idle(2500);
		assertEquals(3, map.markIndexList.size());
		// Closing the popup toolbar must leave its open button shown, so the toolbar can come back
		// for the map-mode switch.
		press(main, main.findViewById(R.id.rl_poptb_close));
		assertTrue(main.findViewById(R.id.rl_poptb_open).isShown());
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_mapmode).performClick();
		assertTrue(map.mapView.isSatellite());

		// mark popups: start/end, way, photo; each with expander (mark info) and edit (remark dialog)
		PhotoSteps.tapMap(map, 39.9000, 116.4000);
		assertTrue(map.promatPopup.isShown());
		assertEquals(map.getString(R.string.track_trakc_start), text(map.promatPopup, R.id.map_tv_promat_name));
		// The start mark's expander opens mark info for an extend mark, not a photo mark.
		assertTrue(expand(map.promatPopup, R.id.map_lin_promat_expander).isExtendMark());
		edit(map.promatPopup, R.id.map_lin_promat_edit, "trailhead");
		// After the edit, the start popup shows the remark in its address field.
		assertEquals("trailhead", text(map.promatPopup, R.id.map_tv_promat_address));
		PhotoSteps.tapMap(map, 39.9005, 116.4005);
		assertTrue(map.wayPopup.isShown());
		assertEquals("bridge", text(map.wayPopup, R.id.map_tv_way_address));
		MarkInfoActivity info = expand(map.wayPopup, R.id.map_lin_way_expander);
		assertEquals("bridge", ((EditText) info.findViewById(R.id.et_markinfo_remark)).getText().toString());
		edit(map.wayPopup, R.id.map_lin_way_edit, "old bridge");
		assertEquals("old bridge", text(map.wayPopup, R.id.map_tv_way_address));
		PhotoSteps.tapMap(map, 39.9010, 116.4010);
		assertTrue(map.photoPopup.isShown());
		assertTrue(expand(map.photoPopup, R.id.track_lin_expander).isPhotoMark());
		edit(map.photoPopup, R.id.track_lin_edit, "lake");
		assertEquals("lake", text(map.photoPopup, R.id.track_tv_address));
		map.photoPopup.findViewById(R.id.track_iv_photo).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PictureViewExtendActivity.class.getName(), intent.getComponent().getClassName());

		// prev / next mark steps through the marks in their order and wraps around
		map.findViewById(R.id.bt_mark_next).performClick();
		AppTestSupport.idle(300);
		assertTrue(map.promatPopup.isShown());
		map.findViewById(R.id.bt_mark_prev).performClick();
		AppTestSupport.idle(300);
		assertTrue(map.photoPopup.isShown());

		// location popup: its button turns centring on; then each fix centres the map
		PhotoSteps.tapMap(map, 39.9015, 116.4015);
		assertTrue(map.locationPopup.isShown());
		map.locationPopup.findViewById(R.id.map_bt_loc_center_on_off).performClick();
		assertEquals(map.getString(R.string.track_base_center_on), ShadowToast.getTextOfLatestToast());
		// A tap on empty map away from every mark closes the location popup; centring stays on.
		PhotoSteps.tapMap(map, 39.8990, 116.3980);
		assertFalse(map.locationPopup.isShown());
		TrackSteps.fix(39.9020, 116.4020, 2f, 120, 5f);
		// Compared in E6 units with a tolerance of 10, so rounding in the centre conversion does
		// not fail the check.
		assertEquals(TrackMapActivity.toGeoPoint(39.9020, 116.4020).getLatitudeE6(),
				map.mapView.getMapCenter().getLatitudeE6(), 10);
		map.locationPopup.findViewById(R.id.map_bt_loc_center_on_off).performClick();

		// follow: a fix off the screen brings the map to it
		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_lockloc).performClick();
		// This fix is 0.03 degrees from D on both axes; with follow on, the map must move so the
		// point is inside its bounds.
		TrackSteps.fix(39.9300, 116.4300, 2f, 120, 5f);
		assertTrue(visible(map, 39.9300, 116.4300));
	}
}
