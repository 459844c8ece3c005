/*
 * Checks the rules that the picture grid and viewer keep, using the shared photo steps with native
 * graphics. One test rotates a two-coloured photo in the viewer, then checks the stored
 * orientation, the turned thumbnail and the rotation a new viewer reads. Another checks the prompt
 * shown when nothing is selected, entering and leaving selection by long press and Back, and
 * deleting only the selected files. The last follows the grid through deleting its only photo,
 * taking a new one and the card being unmounted.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules the picture grid and viewer rest on: rotation kept, selection, multi-select delete, last delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealZoomButtonsController.class, EmbeddedActivityParent.class })
public class PictureRulesTest {

	@Test
	public void rotationIsKeptAndTurnsTheThumbnail() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		// The two colours make a turn visible in the thumbnail, since a single colour looks the
		// same at any rotation.
		String path = PhotoSteps.takePhoto(main, Color.RED, Color.BLUE);
		PhotoSteps.runMediaScanner();
		PictureViewActivity viewer = PhotoSteps.openViewer(main, 0);

		// right, right, left: a quarter turn clockwise in all
		PictureViewerTest.toolbar(main, R.id.rl_toolbar_rightrotate);
		PictureViewerTest.toolbar(main, R.id.rl_toolbar_rightrotate);
		PictureViewerTest.toolbar(main, R.id.rl_toolbar_leftrotate);
		// Two right turns and one left leave 90 degrees net, and PictureViewerTest.orientation
		// reports the value stored for this path.
		assertEquals(90, PictureViewerTest.orientation(path));

		// back on a new grid, the thumbnail shows the left half (red) on top
		MarkActivity.getInstance().handleBack();
		PhotoSteps.settle();
		View grid = PictureListActivity.getInstance().gridView;
		float[] c = PhotoSteps.cell(grid, 0);
		// The samples sit 30 dp above and below the centre of a 92 dp cell, so they tell the top
		// half from the bottom.
		float half = grid.getResources().getDisplayMetrics().density * 30;
		Bitmap shot = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		// The loop redraws until the top sample turns red, starting from a blank bitmap so at
		// least one draw runs. After 50 tries the asserts decide.
		for (int i = 0; i < 50 && Color.red(shot.getPixel((int) c[0], (int) (c[1] - half))) < 200; i++) {
			PhotoSteps.settle();
			grid.draw(new Canvas(shot));
		}
		assertTrue(Color.red(shot.getPixel((int) c[0], (int) (c[1] - half))) > 200);
		assertTrue(Color.blue(shot.getPixel((int) c[0], (int) (c[1] + half))) > 200);

		// a new viewer reads the kept rotation
		PhotoSteps.touch(grid, c[0], c[1], 50);
		// A tap on the cell opens a new viewer, and the model of its first image carries the 90
		// degrees.
		assertEquals(90, PictureViewActivity.getInstance().mModel.getImageAt(0).getRotation());
	}

	@Test
	public void selectionAndMultiSelectDelete() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		String a = PhotoSteps.takePhoto(main, Color.RED);
		String b = PhotoSteps.takePhoto(main, Color.GREEN);
		String c = PhotoSteps.takePhoto(main, Color.BLUE);
		PhotoSteps.markMenu(main, R.id.rl_toolbar_marklist);
		PhotoSteps.settle();
		PictureListActivity list = PictureListActivity.getInstance();
		View grid = list.gridView;
		float[] c0 = PhotoSteps.cell(grid, 0), c2 = PhotoSteps.cell(grid, 2);
		long hold = ViewConfiguration.getLongPressTimeout() + 200;

		// without a selection, share and delete only prompt
		PictureViewerTest.toolbar(main, R.id.rl_toolbar_delete);
		assertEquals(list.getString(R.string.picturegrid_select_prompt), ShadowToast.getTextOfLatestToast());
		// No dialog has been shown yet in this test, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());

		// long press enters selection with that picture, a second long press leaves it, Back too
		PhotoSteps.touch(grid, c0[0], c0[1], hold);
		assertEquals(1, list.selectedItems.size());
		PhotoSteps.touch(grid, c0[0], c0[1], hold);
		assertFalse(list.isSelectionMode());
		// This re-enters selection, then a full Back press (down and up) clears it while the main
		// screen stays on the marks tab.
		PhotoSteps.touch(grid, c0[0], c0[1], hold);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isSelectionMode());
		assertEquals(MainTab.MARKS, main.getCurrentMode());

		// select the first and the last, then delete: the middle one stays
		PhotoSteps.touch(grid, c0[0], c0[1], hold);
		PhotoSteps.touch(grid, c2[0], c2[1], 50);
		assertEquals(2, list.selectedItems.size());
		// Deleting cells 0 and 2 removes files a and c and keeps b. The grid instance is fetched
		// again afterwards, and the map is left with one photo mark.
		PictureViewerTest.toolbar(main, R.id.rl_toolbar_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(300);
		assertFalse(new File(a).exists());
		assertTrue(new File(b).exists());
		assertFalse(new File(c).exists());
		list = PictureListActivity.getInstance();
		assertFalse(list.isSelectionMode());
		assertEquals(1, list.pictureAdapter.getCount());
		assertEquals(b, list.pictureAdapter.getPhoto(0).getPhotoPath());
		assertEquals(1, TrackMapActivity.getInstance().photoMarks.size());
	}

	@Test
	public void gridFollowsLastDeleteNewPhotoAndCardRemoval() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		String a = PhotoSteps.takePhoto(main, Color.RED);
		// With a single photo the viewer opens at index 0. Deleting that last picture returns the
		// marks page to the grid tab with an empty adapter.
		PhotoSteps.openViewer(main, 0);

		PictureViewerTest.toolbar(main, R.id.rl_toolbar_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(300);
		assertFalse(new File(a).exists());
		assertEquals(MainTab.MARKS, main.getCurrentMode());
		assertEquals(ContentType.PictureGird, MarkActivity.getInstance().getCurrentTab());
		assertEquals(0, PictureListActivity.getInstance().pictureAdapter.getCount());

		// a photo taken from the marks page joins the grid
		String b = PhotoSteps.takePhoto(main, Color.BLUE);
		// The photo was taken while the marks page was showing, and it reaches the grid without
		// the mark list being reopened.
		PictureListActivity list = PictureListActivity.getInstance();
		assertEquals(1, list.pictureAdapter.getCount());
		assertEquals(b, list.pictureAdapter.getPhoto(0).getPhotoPath());
		assertEquals(View.VISIBLE, list.gridView.getVisibility());

		// the card taken out: the grid gives way to the notice
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Besides setting the state, the unmount broadcast for the external storage directory is
		// sent. The grid reacts by hiding itself and showing the missing-card text.
		list.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		AppTestSupport.idle(100);
		assertEquals(View.GONE, list.gridView.getVisibility());
		assertEquals(list.getString(R.string.main_sdcard_notexist),
				((TextView) list.findViewById(R.id.no_pictures_text)).getText().toString());
	}
}
