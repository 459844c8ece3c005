/*
 * Drives the picture viewer end to end under Robolectric with native graphics. Each test starts
 * the main activity, records with a GPS fix, takes a red and then a blue photo through PhotoSteps,
 * and opens a viewer on them. The first test runs one viewer through paging, zoom, rotation, note,
 * mode, share, delete and return to map, in that order, so each step sees the state the one before
 * left behind. The other two check the timed slideshow and opening the extended viewer from a map
 * photo popup. The toolbar and orientation helpers are shared by all three.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garverix.baidu.data.PhotoMark;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the picture viewer opened from the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealZoomButtonsController.class, EmbeddedActivityParent.class })
public class PictureViewerTest {

	@Test
	public void viewerBrowsesEditsSharesDeletesAndReturnsToMap() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		// takePhoto returns the saved file's path. Red is taken first, so it sits at index 0 and
		// blue at index 1; every later check on blue relies on that order.
		String red = PhotoSteps.takePhoto(main, Color.RED);
		String blue = PhotoSteps.takePhoto(main, Color.BLUE);
		// Scanning puts both files into the media store, where orientation() later looks them up
		// by path.
		PhotoSteps.runMediaScanner();
		PictureViewActivity viewer = PhotoSteps.openViewer(main, 0);

		// prev / next, no wrap
		TextView position = (TextView) viewer.findViewById(R.id.tv_pictureview_position);
		// The position label is 1-based, "index/count": index 0 of two photos shows "1/2".
		assertEquals("1/2", position.getText().toString());
		// the position is not under the toolbar handle
		viewer.showControls();
		Rect at = new Rect(), handle = new Rect();
		assertTrue(position.getGlobalVisibleRect(at)
				&& main.getPopupToolbar().findViewById(R.id.rl_poptb_close).getGlobalVisibleRect(handle));
		assertFalse(Rect.intersects(at, handle));
		// Prev at index 0 stays at 0, and two nexts from 0 stop at 1 of 2, so paging never wraps.
		viewer.findViewById(R.id.prev_image).performClick();
		assertEquals(0, viewer.mCurrentPosition);
		viewer.findViewById(R.id.next_image).performClick();
		viewer.findViewById(R.id.next_image).performClick();
		assertEquals(1, viewer.mCurrentPosition);
		assertEquals("2/2", position.getText().toString());
		PhotoSteps.settle();

		// zoom in and out with the zoom buttons
		View zoomIn = viewer.mZoomButtons.getZoomControls()
				.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android"));
		View zoomOut = viewer.mZoomButtons.getZoomControls()
				.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
		zoomIn.performClick();
		assertTrue(viewer.mImageView.getScale() > 1f);
		zoomOut.performClick();
		PhotoSteps.settle();
		// One zoom in followed by one zoom out returns the scale to 1 within 0.01.
		assertEquals(1f, viewer.mImageView.getScale(), 0.01f);

		// rotate right: kept in the media store
		toolbar(main, R.id.rl_toolbar_rightrotate);
		// Rotation is written to the media store's orientation column for the blue file: one right
		// turn reads back as 90.
		assertEquals(90, orientation(blue));

		// note edit
		toolbar(main, R.id.rl_toolbar_note);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remark)).setText("Summit");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
		// Idling lets the save reach both the viewer's note label and the t_photo_mark row checked
		// below.
		AppTestSupport.idle(200);
		TextView remark = (TextView) viewer.findViewById(R.id.tv_pictureview_remark);
		assertEquals("Summit", remark.getText().toString());
		Cursor c = App.getInstance().getDatabase()
				.query("select remark from t_photo_mark where photo_path='" + blue + "'");
		assertTrue(c.moveToFirst());
		assertEquals("Summit", c.getString(0));
		c.close();

		// picture mode hides the note, note mode shows it again
		toolbar(main, R.id.rl_toolbar_mode);
		assertEquals(View.GONE, viewer.findViewById(R.id.ll_pictureview_remarkarea).getVisibility());
		toolbar(main, R.id.rl_toolbar_mode);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_pictureview_remarkarea).getVisibility());

		// share the picture shown
		toolbar(main, R.id.rl_toolbar_share);
		// The started activity carries the ACTION_SEND intent inside EXTRA_INTENT, and its stream
		// must be the file of the photo on screen, blue.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(blue)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// delete: the red one is left
		toolbar(main, R.id.rl_toolbar_delete);
		// The left button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(200);
		assertFalse(new File(blue).exists());
		// After the delete the model holds one photo, and the current position moves to red, shown
		// as "1/1".
		assertEquals(1, viewer.mModel.getCount());
		assertEquals(red, viewer.mModel.getPhoto(viewer.mCurrentPosition).getPhotoPath());
		assertEquals("1/1", position.getText().toString());

		// return to map, on that photo mark
		toolbar(main, R.id.rl_toolbar_returnmap);
		// 500 ms lets the switch back to the map tab finish.
		AppTestSupport.idle(500);
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertEquals(null, MarkActivity.getInstance());
		TrackMapActivity map = TrackMapActivity.getInstance();
		// A photo mark must be focused only when the track state is synced; an unsynced state
		// passes without that check.
		assertTrue(!map.getTrackState().isSynced() || map.photoOverlay.getFocus() != null);
	}

	@Test
	public void slideshowStepsThroughThePictures() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		PhotoSteps.takePhoto(main, Color.RED);
		PhotoSteps.takePhoto(main, Color.BLUE);
		PictureViewActivity viewer = PhotoSteps.openViewer(main, 0);

		// The show starts from the picture at index 0.
		toolbar(main, R.id.rl_toolbar_slide);
		PhotoSteps.settle();
		assertEquals(PictureViewActivity.VIEW_MODE_SLIDE, viewer.mViewMode);
		assertEquals(0, viewer.mCurrentPosition);
		// no note bar or footer left over from the picture shown before the show
		assertEquals(View.GONE, viewer.remarkArea.getVisibility());
		assertEquals(View.GONE, viewer.footArea.getVisibility());
		// nor when the mark shown changes during the show
		PhotoMark.update(main, viewer.mModel.getPhoto(0));
		AppTestSupport.idle(100);
		assertEquals(View.GONE, viewer.remarkArea.getVisibility());
		assertEquals(View.GONE, viewer.footArea.getVisibility());
		// 100 ms plus 2900 ms makes 3 s after the mark update, by which time the show has moved to
		// index 1.
		AppTestSupport.idle(2900);
		PhotoSteps.settle();
		assertEquals(1, viewer.mCurrentPosition);
		// after the last picture the show ends (no repeat by default)
		AppTestSupport.idle(3000);
		PhotoSteps.settle();
		// With two pictures the show stops after the last one, leaving the mode at 1 instead of
		// VIEW_MODE_SLIDE.
		assertEquals(1, viewer.mViewMode);
	}

	@Test
	public void mapPhotoPopupOpensTheViewer() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		PhotoSteps.takePhoto(main, Color.RED);
		String blue = PhotoSteps.takePhoto(main, Color.BLUE);
		PhotoSteps.runMediaScanner();
		Location fix = main.trackRecorder.getBestLocation();
		main.findViewById(R.id.bt_switcher_map).performClick();
		// A new fix about 0.0005 degrees north and east of the recorded one is sent after the
		// switch to the map.
		PhotoSteps.fix(fix.getLatitude() + 0.0005, fix.getLongitude() + 0.0005);
		TrackMapActivity map = TrackMapActivity.getInstance();
		PhotoMark mark = (PhotoMark) map.photoMarks.get(1);
		// Tapping the mark's calibrated coordinates opens the map's photo popup.
		PhotoSteps.tapMap(map, mark.getCalibrationLatitude(), mark.getCalibrationLongitude());
		assertTrue(map.photoPopup.isShown());

		map.photoPopup.findViewById(R.id.track_iv_photo).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds the extended viewer from
		// it by hand.
		PictureViewExtendActivity viewer = Robolectric.buildActivity(PictureViewExtendActivity.class, intent).setup()
				.get();
		PhotoSteps.settle();
		assertEquals(View.VISIBLE, viewer.toolbar.getVisibility());
		assertEquals(2, viewer.mModel.getCount());
		viewer.findViewById(R.id.next_image).performClick();
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_pictureview_position)).getText().toString());
		viewer.toolbar.findToolbarView(R.id.rl_toolbar_rightrotate).performClick();
		assertEquals(90, orientation(blue));

		viewer.toolbar.findToolbarView(R.id.rl_toolbar_returnmap).performClick();
		// Return to map finishes the viewer and leaves last photo id 1 in the map's track state.
		assertTrue(viewer.isFinishing());
		assertEquals(1, map.getTrackState().getLastPhotoId());
	}

	// Clicks an item of the main activity's popup toolbar, then idles 100 ms so the work the click
	// posts has run.
	static void toolbar(MainActivity main, int id) {
		main.getPopupToolbar().findToolbarView(id).performClick();
		AppTestSupport.idle(100);
	}

	// Reads the orientation column of the external image row whose _data equals the path. A row
	// for the path must exist, which the earlier media scan provides.
	static int orientation(String path) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "orientation" },
				"_data = ?", new String[] { path }, null);
		c.moveToFirst();
		int o = c.getInt(0);
		c.close();
		return o;
	}
}
