package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The user's steps and the device's parts (GPS, camera, media scanner, touch) that the picture tests share. */
final class PhotoSteps {
	private PhotoSteps() {
	}

	/** Track menu -> start, then GPS fixes until the recorder has a fix. */
	static void startRecordingWithFix(MainActivity main) throws Exception {
		TrackSteps.trackMenu(main, R.id.rl_toolbar_on);
		assertTrue(main.trackRecorder.isRecording());
		for (int i = 0; i < 3; i++) {
			// Fixes 0.0005° apart stepping north-east; three are enough for the recorder to hold a
			// best location.
			fix(39.9 + i * 0.0005, 116.4 + i * 0.0005);
		}
		assertNotNull(main.trackRecorder.getBestLocation());
	}

	/** One GPS fix, delivered through the app's services. */
	static void fix(double lat, double lon) throws Exception {
		TrackSteps.fix(lat, lon, 2f, 50, 5f);
		// The fix reaches the recorder through the app's services, then the main looper settles.
		AppTestSupport.runServices();
		AppTestSupport.idle(1000);
	}

	/** Journey page, mark menu -> take photo; the camera writes a small JPEG where asked. */
	static String takePhoto(MainActivity main, int color) throws Exception {
		return takePhoto(main, color, color);
	}

	/** A picture whose left half has one colour and right half another. */
	static String takePhoto(MainActivity main, int left, int right) throws Exception {
		// The mark menu is opened from the journey page, never the map page.
		if (main.getCurrentMode() == MainTab.MAP) {
			main.findViewById(R.id.bt_switcher_journey).performClick();
		}
		markMenu(main, R.id.rl_toolbar_photomark);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names the output file; the picture is written straight to its path.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColor(right);
		// Pixels 80 to 160 of the 160-wide picture are its right half.
		new android.graphics.Canvas(b).drawRect(80, 0, 160, 120, paint);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The data intent is null because the picture is already at EXTRA_OUTPUT.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppTestSupport.runServices();
		AppTestSupport.idle(1500);
		// The app names a picture by the wall clock's second; a user takes no two in one second.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		return out.getPath();
	}

	/** Mark menu -> mark list, then a tap on the grid's cell opens the viewer. */
	static PictureViewActivity openViewer(MainActivity main, int index) throws InterruptedException {
		markMenu(main, R.id.rl_toolbar_marklist);
		settle();
		View grid = PictureListActivity.getInstance().gridView;
		float[] c = cell(grid, index);
		touch(grid, c[0], c[1], 50);
		settle();
		assertEquals(ContentType.Picture, MarkActivity.getInstance().getCurrentTab());
		return PictureViewActivity.getInstance();
	}

	static void markMenu(MainActivity main, int item) {
		// This opens the menu from the title bar whichever page is current.
		main.getTitleBar().findViewById(R.id.bt_titlebar_right).performClick();
		main.markPopup.findContentView(item).performClick();
		AppTestSupport.idle(100);
	}

	/** The device's storage: the SD card is mounted, and the media provider answers as a device's does. */
	static void playStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaDevice.install();
	}

	/**
	 * The device's media scanner indexes the files handed to it: a row with the file's path, as the
	 * scanner writes it (an app may not set the path itself).
	 */
	static void runMediaScanner() {
		SQLiteDatabase db = MediaDevice.mediaDb;
		// Each path handed to the scanner gets a row; a row that breaks a table constraint is
		// skipped instead of failing.
		for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, path);
			row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			// media_type 1 is the image type, so the row shows in the images collection.
			row.put("media_type", 1);
			row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/** Lets worker threads (thumbnail and picture loaders) finish and their results arrive. */
	static void settle() throws InterruptedException {
		// The real sleep gives worker threads time to run, and the idle then delivers what they
		// post to the main looper.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			AppTestSupport.idle(100);
		}
	}

	/** A tap on the map at a place (the overlays learn their screen places when drawn). */
	static void tapMap(TrackMapActivity map, double lat, double lon) {
		// The map is drawn once so the overlays know their screen places before the tap.
		map.mapView.draw(new android.graphics.Canvas(Bitmap.createBitmap(map.mapView.getWidth(),
				map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		android.graphics.Point p = map.mapView.getProjection().toPixels(TrackMapActivity.toGeoPoint(lat, lon), null);
		touch(map.mapView, p.x, p.y - 5, 50);
	}

	static void touch(View v, float x, float y, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		AppTestSupport.idle(holdMillis);
		// The up keeps down time t, so the two events form one gesture; the idle between them sets
		// the hold.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppTestSupport.idle(400);
	}

	/** Centre of grid cell i (92 dp cells, 8 dp spacing, centred columns). */
	static float[] cell(View grid, int i) {
		float d = grid.getResources().getDisplayMetrics().density;
		int a = (int) (92 * d), c = (int) (8 * d);
		int cols = (grid.getWidth() - a) / (a + c) + 1;
		int pad = (grid.getWidth() - c * (cols - 1) - a * cols) / 2;
		return new float[] { pad + (i % cols) * (a + c) + a / 2f, c + (i / cols) * (a + c) + a / 2f };
	}
}
