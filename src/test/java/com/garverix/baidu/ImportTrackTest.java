/*
 * Round-trips a track through an .ot file: export, delete the track, import the file back, then
 * delete the file from the import page. The static helpers also serve ImportRulesTest. openImport
 * launches the import activity from the intent the track list fires, and tapRow expands the first
 * file row and taps one of its areas. awaitImport polls the progress dialog while the import
 * worker runs. The track's start time is the key its mark rows are counted by, before and after
 * the round trip.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garverix.baidu.export.TrackImportActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 19: a track exported as .ot, deleted, then imported back from the track list; the file deleted. */
@RunWith(RobolectricTestRunner.class)
public class ImportTrackTest {

	/** Opens the import page from the track list's title bar. */
	static TrackImportActivity openImport(MainActivity main, TrackListActivity list) {
		list.findViewById(R.id.bt_titlebar_right).performClick();
		// Robolectric records started activities without launching them, so the import activity is
		// built from the captured intent after its target class is checked.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TrackImportActivity.class.getName(), next.getComponent().getClassName());
		TrackImportActivity imp = Robolectric.buildActivity(TrackImportActivity.class, next).setup().get();
		AppTestSupport.idle(100);
		return imp;
	}

	/** Taps the first file row and one of its expanded areas. */
	static void tapRow(TrackImportActivity imp, int areaId) {
		ListView lv = (ListView) imp.findViewById(R.id.lv_trackimport_tracklist);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AppTestSupport.idle(100);
		View row = lv.getChildAt(0);
		// The first tap expands the row, and its detail area must be visible before one of its
		// buttons is tapped.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_importfile_detail).getVisibility());
		row.findViewById(areaId).performClick();
	}

	/** Waits for the import worker until the dialog offers its finish button. */
	static String awaitImport(Dialog d) throws Exception {
		View finish = d.findViewById(R.id.bt_import_finish);
		// Up to 200 polls, each sleeping 50 ms of real time and idling the looper, so about 10 s
		// at most. The loop ends when the finish button becomes visible.
		for (int i = 0; i < 200 && finish.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			AppTestSupport.idle(100);
		}
		// The status is returned even on timeout, so the caller's check shows the last status.
		return ((TextView) d.findViewById(R.id.tv_import_status)).getText().toString();
	}

	@Test
	public void exportedTrackImportsBackAndFileDeletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		ExportTrackTest.recordAndSave(main, "Walk2");
		TrackListActivity list = ExportTrackTest.openTrackList(main);
		String startTime = ((com.garverix.baidu.data.TrackInfo) list.trackList.get(0)).getStartTime();
		AppDatabase db = App.getInstance().getDatabase();
		// Marks are counted by the track's start time, and a recorded track is expected to have
		// more than two.
		int marks = db.countRows("t_mark_info where track_time='" + startTime + "'");
		assertTrue(marks > 2);

		list.findViewById(R.id.rl_tracklist_toolbar_export).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.rb_exportformat_otf).performClick();
		d.findViewById(R.id.bt_export_ok).performClick();
		assertEquals(main.getString(R.string.tracklist_export_success), ExportTrackTest.awaitResult(d));
		d.findViewById(R.id.bt_export_ok).performClick();
		File ot = new File(App.getTracksDirectory() + "Walk2.ot");
		assertTrue(ot.exists());

		list.findViewById(R.id.rl_toolbar_delete).performClick();
		// The left dialog button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(500);
		assertEquals(0, list.trackList.size());

		TrackImportActivity imp = openImport(main, list);
		ListView lv = (ListView) imp.findViewById(R.id.lv_trackimport_tracklist);
		// The exported Walk2.ot must be the only file listed.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Walk2.ot", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_importfile_filename)).getText().toString());
		tapRow(imp, R.id.ll_importfile_import);
		Dialog p = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.import_success), awaitImport(p));
		p.findViewById(R.id.bt_import_finish).performClick();
		AppTestSupport.idle(500);
		assertEquals(1, list.trackList.size());
		assertEquals("Walk2", ((com.garverix.baidu.data.TrackInfo) list.trackList.get(0)).getName());
		// The import brings back as many marks under the same start time as there were before the
		// delete.
		assertEquals(marks, db.countRows("t_mark_info where track_time='" + startTime + "'"));

		tapRow(imp, R.id.ll_importfile_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		// Deleting from the row removes the file, and the empty-list message appears.
		assertFalse(ot.exists());
		assertEquals(View.VISIBLE, imp.findViewById(R.id.tv_trackimport_nofile).getVisibility());
	}
}
