/*
 * Checks that a photo taken from the mark menu during a recording becomes a photo mark. PhotoSteps
 * prepares storage, starts recording with a GPS fix and returns the saved picture's path. That
 * path is then looked for in five places: the recording's track directory, the t_photo_mark table,
 * the media scanner's saved paths, the map page's photo marks and the marks page's picture list.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Job 6: mark menu -> take photo; the camera's picture becomes a photo mark of the recording. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

	@Test
	public void cameraResultBecomesPhotoMark() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);

		String path = PhotoSteps.takePhoto(main, 0xff3366cc);
		File photo = new File(path);
		TrackInfo track = main.trackRecorder.getRecordingTrack();
		// Canonical paths are compared, so relative segments or links in either path cannot make
		// the same folder look different.
		assertEquals(new File(TrackController.getTrackDirectory(track)).getCanonicalPath(),
				photo.getParentFile().getCanonicalPath());
		assertTrue(photo.length() > 0);
		// A photo mark is tied to its track by the track's start time, so the row is found by
		// track_time.
		Cursor c = App.getInstance().getDatabase()
				.query("select photo_path from t_photo_mark where track_time='" + track.getStartTime() + "'");
		assertTrue(c.moveToFirst());
		assertEquals(path, c.getString(0));
		c.close();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

		// This photo is the recording's only one, so it is the map page's first photo mark and the
		// marks page's first picture.
		assertEquals(path, ((PhotoMark) TrackMapActivity.getInstance().photoMarks.get(0)).getPhotoPath());
		PhotoSteps.markMenu(main, R.id.rl_toolbar_marklist);
		assertEquals(MainTab.MARKS, main.getCurrentMode());
		assertEquals(path, PictureListActivity.getInstance().pictureAdapter.getPhoto(0).getPhotoPath());
	}
}
