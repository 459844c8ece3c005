/*
 * Covers the rules around exporting through the dialog opened from a track's toolbar. These are:
 * confirming before overwriting an existing file, KMZ export from the track info page, the dialog
 * keeping the last chosen format, refusal without an SD card, and the KML shape of a paused track.
 * Tracks come from the shared recording helpers in ExportTrackTest and TrackSteps. Each test waits
 * on the export worker through ExportTrackTest.awaitResult.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** The rules export rests on: the overwrite prompt, the KMZ archive (track info page), the kept format, no SD card. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {

	/**
	 * Opens the export dialog from the list toolbar, picks a format radio and presses OK. The
	 * dialog is returned still open, because the same OK button later serves as the finish button
	 * that closes it.
	 */
	static Dialog chooseFormat(TrackListActivity list, int radio) {
		list.findViewById(R.id.rl_tracklist_toolbar_export).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(radio).performClick();
		d.findViewById(R.id.bt_export_ok).performClick();
		return d;
	}

	@Test
	public void existingFileAsksBeforeOverwrite() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		ExportTrackTest.recordAndSave(main, "Walk3");
		TrackListActivity list = ExportTrackTest.openTrackList(main);
		File kml = new File(App.getTracksDirectory() + "Walk3.kml");
		// Seeds a stale Walk3.kml so the export meets an existing file of the same name.
		Files.write(kml.toPath(), "old".getBytes());

		Dialog d = chooseFormat(list, R.id.rb_exportformat_kml);
		// The overwrite prompt is a second dialog, so the latest dialog is now the prompt and no
		// longer the export dialog.
		Dialog prompt = ShadowDialog.getLatestDialog();
		String message = ((TextView) prompt.findViewById(R.id.tv_dialog_content)).getText().toString();
		assertTrue(message, message.startsWith("Walk3.kml"));
		// The right button declines. The old bytes stay, and the export dialog's button reads
		// export_start again, ready for another try.
		prompt.findViewById(R.id.bt_dialog_right).performClick();
		assertEquals("old", new String(Files.readAllBytes(kml.toPath())));
		assertEquals(main.getString(R.string.export_start),
				((TextView) d.findViewById(R.id.bt_export_ok)).getText().toString());

		d.findViewById(R.id.bt_export_ok).performClick();
		// Pressing OK again brings the prompt back, and this time the left button accepts, so the
		// export writes over the old file.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		assertEquals(main.getString(R.string.tracklist_export_success), ExportTrackTest.awaitResult(d));
		assertTrue(new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8).contains("<name>Walk3</name>"));
		// After success the OK button acts as finish and closes the dialog.
		d.findViewById(R.id.bt_export_ok).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void kmzFromTrackInfoHoldsTheKmlAndFormatIsKeptButNoSdCardStops() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		ExportTrackTest.recordAndSave(main, "Walk4");
		TrackListActivity list = ExportTrackTest.openTrackList(main);

		TrackInfoTest.open(main, list, 0);
		// This export goes through TrackEditActivity's own export button on the track info page,
		// not through the list.
		TrackEditActivity.getInstance().findViewById(R.id.rl_tracklist_toolbar_export).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.rb_exportformat_kmz).performClick();
		d.findViewById(R.id.bt_export_ok).performClick();
		assertEquals(main.getString(R.string.tracklist_export_success), ExportTrackTest.awaitResult(d));
		d.findViewById(R.id.bt_export_ok).performClick();
		try (ZipFile kmz = new ZipFile(App.getTracksDirectory() + "Walk4.kmz")) {
			// The archive must hold an entry named GarveRix.kml whatever the track is called. The
			// actual entries are listed in the failure message.
			assertTrue(Collections.list(kmz.entries()).toString(), kmz.getEntry("GarveRix.kml") != null);
		}
		// The KML built for the archive must not be left loose in the tracks directory.
		assertFalse(new File(App.getTracksDirectory() + "GarveRix.kml").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		list.findViewById(R.id.rl_tracklist_toolbar_export).performClick();
		d = ShadowDialog.getLatestDialog();
		// Reopened from the list, the dialog still has KMZ checked, the format kept from the
		// previous export.
		assertTrue(((CompoundButton) d.findViewById(R.id.rb_exportformat_kmz)).isChecked());
		d.findViewById(R.id.rb_exportformat_otf).performClick();
		d.findViewById(R.id.bt_export_ok).performClick();
		// With storage removed, the export stops at once with the SD card toast and writes no .ot
		// file. The dialog stays up and is dismissed by hand.
		assertEquals(main.getString(R.string.main_sdcard_notexist), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(App.getTracksDirectory() + "Walk4.ot").exists());
		d.dismiss();
	}

	@Test
	public void pausedTrackGivesTwoLinesAndIsoTimesInKml() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain();
		TrackSteps.record(main);
		// While recording, this button pauses, and the second press below resumes, so the fix in
		// between arrives during the pause.
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		TrackSteps.fix(39.91, 116.41, 10f, 100, 5f);
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		for (int i = 0; i < 3; i++) {
			TrackSteps.fix(39.92 + i * 0.0001, 116.42, 10f, 100, 5f);
		}
		TrackSteps.stopAndSave(main, "Walk6");
		TrackListActivity list = ExportTrackTest.openTrackList(main);
		Dialog d = chooseFormat(list, R.id.rb_exportformat_kml);
		assertEquals(main.getString(R.string.tracklist_export_success), ExportTrackTest.awaitResult(d));
		d.findViewById(R.id.bt_export_ok).performClick();

		File kml = new File(App.getTracksDirectory() + "Walk6.kml");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml);
		// The pause splits the path, so the file holds two LineString elements.
		assertEquals(2, doc.getElementsByTagName("LineString").getLength());
		NodeList when = doc.getElementsByTagName("when");
		assertEquals(4, when.getLength());
		for (int i = 0; i < when.getLength(); i++) {
			String time = when.item(i).getTextContent();
			// Each when value must be a UTC time to the second in ISO 8601 form, such as
			// 2020-05-01T08:00:00Z.
			assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		}
	}
}
