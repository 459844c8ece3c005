/*
 * Exercises the marks page's picture grid with native graphics. Photos are taken while recording,
 * and the grid's cells are checked for their colours by drawing the grid into a bitmap. The first
 * test opens the viewer with a tap, selects both pictures with a long press and a tap, then shares
 * and deletes them. The second test starts a slideshow from the grid's toolbar and checks that the
 * viewer opens at the first picture.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the picture grid of the marks page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealZoomButtonsController.class, EmbeddedActivityParent.class })
public class PictureGridTest {

	@Test
	public void gridShowsOpensSelectsSharesAndDeletes() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		String red = PhotoSteps.takePhoto(main, Color.RED);
		String blue = PhotoSteps.takePhoto(main, Color.BLUE);
		PhotoSteps.runMediaScanner();
		PhotoSteps.markMenu(main, R.id.rl_toolbar_marklist);
		PhotoSteps.settle();

		PictureListActivity grid = PictureListActivity.getInstance();
		View gridView = grid.gridView;
		assertEquals(2, grid.pictureAdapter.getCount());
		assertTrue(((android.widget.TextView) grid.findViewById(R.id.tv_picturelist_title)).getText().toString()
				.contains("2"));
		float[] c0 = PhotoSteps.cell(gridView, 0), c1 = PhotoSteps.cell(gridView, 1);
		// Thumbnails load on worker threads, so the grid is redrawn into this bitmap, settling
		// between draws, up to 50 times until the first cell's centre is strongly red and the
		// second strongly blue. The first check reads a blank bitmap, so at least one draw always
		// runs. If the colours never appear, the asserts below fail.
		Bitmap shot = Bitmap.createBitmap(gridView.getWidth(), gridView.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 50 && (Color.red(shot.getPixel((int) c0[0], (int) c0[1])) < 200
				|| Color.blue(shot.getPixel((int) c1[0], (int) c1[1])) < 200); i++) {
			PhotoSteps.settle();
			gridView.draw(new Canvas(shot));
		}
		assertTrue(Color.red(shot.getPixel((int) c0[0], (int) c0[1])) > 200);
		assertTrue(Color.blue(shot.getPixel((int) c1[0], (int) c1[1])) > 200);

		// tap opens the viewer at that picture; back returns to the grid
		PhotoSteps.touch(gridView, c1[0], c1[1], 50);
		// The tap on the second cell switches the marks page to the picture tab, with the viewer
		// at index 1.
		assertEquals(ContentType.Picture, MarkActivity.getInstance().getCurrentTab());
		assertEquals(1, PictureViewActivity.getInstance().mCurrentPosition);
		MarkActivity.getInstance().handleBack();
		AppTestSupport.idle(200);
		// Going back gives a new grid activity, so the instance and its view are fetched again
		// before any more touches.
		grid = PictureListActivity.getInstance();
		gridView = grid.gridView;
		PhotoSteps.settle();

		// long press: selection with that picture; a tap adds the other
		PhotoSteps.touch(gridView, c0[0], c0[1], ViewConfiguration.getLongPressTimeout() + 200);
		assertTrue(grid.isSelectionMode());
		assertEquals(1, grid.selectedItems.size());
		PhotoSteps.touch(gridView, c1[0], c1[1], 50);
		assertEquals(2, grid.selectedItems.size());
		// Tapping while selecting adds the picture to the selection and keeps the marks page on
		// the grid tab instead of opening the viewer.
		assertEquals(ContentType.PictureGird, MarkActivity.getInstance().getCurrentTab());

		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_share).performClick();
		// Share starts a chooser from the application context. The real send intent is the
		// chooser's EXTRA_INTENT, with one stream for each selected picture.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<?> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());

		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_delete).performClick();
		// The left dialog button confirms the delete. Both files leave storage, the adapter
		// empties and the no-images view shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.idle(500);
		assertFalse(new File(red).exists());
		assertFalse(new File(blue).exists());
		assertEquals(0, PictureListActivity.getInstance().pictureAdapter.getCount());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.no_images).getVisibility());
	}

	@Test
	public void slideshowStartsFromFirstPicture() throws Exception {
		PhotoSteps.playStorage();
		MainActivity main = AppTestSupport.startMain();
		PhotoSteps.startRecordingWithFix(main);
		PhotoSteps.takePhoto(main, Color.RED);
		PhotoSteps.takePhoto(main, Color.BLUE);
		// This test does not run the media scanner. The slideshow button opens the viewer in slide
		// mode at position 0 with its slideshow container visible.
		PhotoSteps.markMenu(main, R.id.rl_toolbar_marklist);
		PhotoSteps.settle();

		main.getPopupToolbar().findToolbarView(R.id.rl_toolbar_slide).performClick();
		PhotoSteps.settle();
		PictureViewActivity viewer = PictureViewActivity.getInstance();
		assertNotNull(viewer);
		assertEquals(ContentType.Picture, MarkActivity.getInstance().getCurrentTab());
		assertEquals(PictureViewActivity.VIEW_MODE_SLIDE, viewer.mViewMode);
		assertEquals(0, viewer.mCurrentPosition);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.slideShowContainer).getVisibility());
	}
}
