/*
 * Checks what import refuses and how it restores photo marks. Tracks are recorded and exported as
 * .ot with the shared export helpers, then the import page lists the files in the tracks
 * directory. importFile drives one row through expanding, importing and the progress dialog, and
 * returns the final status. The photo test deletes its track before importing, so the check falls
 * on the rows and files brought back.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garverix.baidu.export.TrackImportActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules import rests on: a damaged file, a track already there, photos restored with their marks. */
@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {

	/**
	 * Exports the selected track as .ot and closes the dialog once it reports success.
	 */
	static void exportOt(MainActivity main, TrackListActivity list) throws Exception {
		Dialog d = ExportRulesTest.chooseFormat(list, R.id.rb_exportformat_otf);
		assertEquals(main.getString(R.string.tracklist_export_success), ExportTrackTest.awaitResult(d));
		d.findViewById(R.id.bt_export_ok).performClick();
	}

	/** Imports the listed file of that name; returns the dialog's last status, the dialog closed. */
	static String importFile(TrackImportActivity imp, String name) throws Exception {
		ListView lv = (ListView) imp.findViewById(R.id.lv_trackimport_tracklist);
		// Only rows laid out as children are searched, so the file must be among the visible rows.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tv_importfile_filename)).getText().toString().equals(name)) {
				lv.performItemClick(row, i, 0);
				AppTestSupport.idle(100);
				// The child at i is looked up again after the click and idle, since expanding the
				// row can rebind that position.
				lv.getChildAt(i).findViewById(R.id.ll_importfile_import).performClick();
				Dialog p = ShadowDialog.getLatestDialog();
				String status = ImportTrackTest.awaitImport(p);
				p.findViewById(R.id.bt_import_finish).performClick();
				AppTestSupport.idle(500);
				return status;
			}
		}
		// Thrown when no visible row carries that file name.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void damagedFileAndExistingTrackAreRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		ExportTrackTest.recordAndSave(main, "Walk5");
		TrackListActivity list = ExportTrackTest.openTrackList(main);
		exportOt(main, list);
		// Plain text that is not a zip archive, given the .ot name so the import page lists it.
		Files.write(new File(App.getTracksDirectory() + "Broken.ot").toPath(), "not a zip".getBytes());

		TrackImportActivity imp = ImportTrackTest.openImport(main, list);
		assertEquals(main.getString(R.string.import_failed_unzip), importFile(imp, "Broken.ot"));
		// Walk5 is still in the database, so its own export is refused as already present and the
		// track count stays at one.
		assertEquals(main.getString(R.string.import_failed_trackexist), importFile(imp, "Walk5.ot"));
		assertEquals(1, App.getInstance().getDatabase().countRows("t_track_info"));
		assertEquals(1, list.trackList.size());
	}

	@Test
	public void photoMarksComeBackWithTheirPictures() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		PhotoSteps.takePhoto(main, Color.RED);
		main.getTitleBar().findViewById(R.id.bt_titlebar_left).performClick();
		main.markPopup.findContentView(R.id.rl_toolbar_off).performClick();
		AppTestSupport.idle(100);
		TrackEditActivity.getInstance().nameEdit.setText("Photo1");
		TrackEditActivity.getInstance().findViewById(R.id.rl_toolbar_off).performClick();
		AppTestSupport.idle(500);
		TrackListActivity list = ExportTrackTest.openTrackList(main);
		exportOt(main, list);
		// The track is deleted before importing, so the import is not refused as an existing
		// track.
		list.findViewById(R.id.rl_toolbar_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(500);

		TrackImportActivity imp = ImportTrackTest.openImport(main, list);
		assertEquals(main.getString(R.string.import_success), importFile(imp, "Photo1.ot"));
		// Joins each photo mark to its mark row on both id and track time, and exactly one pair
		// must come back.
		Cursor c = App.getInstance().getDatabase().query("select p.photo_path, m.mark_type from t_photo_mark p,"
				+ " t_mark_info m where p.id=m.id and p.track_time=m.track_time");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The joined mark must have type 3, and its photo path must name a file that exists again
		// on disk.
		assertEquals(3, c.getInt(1));
		assertTrue(c.getString(0), new File(c.getString(0)).isFile());
		c.close();
	}
}
