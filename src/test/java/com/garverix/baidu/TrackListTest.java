/*
 * Drives TrackListActivity over two recorded tracks. Rows are read through the adapter, and
 * tapping a row yields an Intent for TrackInfoActivity that carries the whole list and the row's
 * position. The toolbar deletes the selected track after a confirm dialog, opens the export format
 * dialog and switches the map to browsing the selected track. The title bar starts the import
 * activity. After the delete the selection moves to the remaining track, so the later steps act on
 * Walk1.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.export.TrackImportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the track list shows the saved tracks; open, delete (confirmed), export, browse, import. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

	@Test
	public void listOpensDeletesExportsBrowsesAndImports() throws Exception {
		MainActivity main = AppTestSupport.startMain();
		TrackListActivity list = TrackSteps.savedTracks(main, "Walk1", "Walk2");
		assertEquals(MainTab.TRACKS, main.getCurrentMode());
		assertEquals(2, list.listView.getAdapter().getCount());
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		// The newest track, Walk2, heads the list.
		assertEquals("Walk2", ((TextView) row.findViewById(R.id.tv_tracklist_name)).getText().toString());
		// Six fixes 0.0001° of latitude apart, about 11 m each, keep the track well under a
		// kilometre, so the unit is metres.
		assertEquals(" m", ((TextView) row.findViewById(R.id.tv_tracklist_distance_unit)).getText().toString());

		Intent open = TrackSteps.tapRow(main, list, 1);
		assertEquals(TrackInfoActivity.class.getName(), open.getComponent().getClassName());
		// The Intent carries the full list and the tapped index; Walk1 sits at index 1.
		assertEquals(1, open.getIntExtra("Position", -1));
		assertEquals("Walk1", ((TrackInfo) open.getParcelableArrayListExtra("TrackList").get(1)).getName());

		// Tapping row 0 selects Walk2 for the toolbar's delete, and the confirm text names it.
		TrackSteps.tapRow(main, list, 0);
		TrackSteps.click(list.getWindow().getDecorView(), R.id.rl_toolbar_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString().contains("Walk2"));
		TrackSteps.click(confirm.getWindow().getDecorView(), R.id.bt_dialog_right);
		assertEquals(2, list.trackList.size());
		TrackSteps.click(list.getWindow().getDecorView(), R.id.rl_toolbar_delete);
		confirm = ShadowDialog.getLatestDialog();
		// Right cancelled and kept both tracks; left now deletes Walk2.
		TrackSteps.click(confirm.getWindow().getDecorView(), R.id.bt_dialog_left);
		assertEquals(1, list.listView.getAdapter().getCount());
		assertEquals("Walk1", ((TrackInfo) list.trackList.get(0)).getName());
		// After the delete the selection falls to index 0, the remaining Walk1.
		assertEquals(0, list.selectedIndex);

		TrackSteps.click(list.getWindow().getDecorView(), R.id.rl_tracklist_toolbar_export);
		Dialog export = ShadowDialog.getLatestDialog();
		assertNotNull(export.findViewById(R.id.rb_exportformat_kml));
		export.dismiss();

		list.findViewById(R.id.bt_titlebar_right).performClick();
		assertEquals(TrackImportActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Browse switches to the map tab in browse mode, showing the selected Walk1.
		TrackSteps.click(list.getWindow().getDecorView(), R.id.rl_tracklist_toolbar_browse);
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertEquals(TrackMode.MODE_BROWSE, App.getInstance().getTrackRecorder().getMode());
		assertEquals("Walk1", App.getInstance().getTrackRecorder().getDisplayTrack().getName());
	}
}
