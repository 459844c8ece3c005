/*
 * Grid screen for the photos marked on the current track, which are loaded from the t_photo_mark
 * table and drawn by GridViewSpecial, with single and multiple selection, sharing, deletion and a
 * slideshow. onCreate wires the grid, the thumbnail renderer and two broadcast receivers for
 * storage and photo-mark changes, then calls refreshContent. That method shows a no-storage
 * message, shows a progress dialog while the media scanner runs, or builds the PhotoMarkCollection
 * and starts the grid. As LoadState and GridCallback, the activity gets layout, scroll, click and
 * drawing callbacks from the grid. selectedItems also serves as the mode flag: null means normal
 * mode and a set means selection mode.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelio.GridCallback;
import com.calnelio.GalleryImage;
import com.calnelio.GridViewSpecial;
import com.calnelio.ImageManager;
import com.calnelio.ItemRenderer;
import com.calnelio.LoadState;
import com.garverix.baidu.data.PhotoMarkLoader;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.PhotoMarkCollection;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.PopupToolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PictureListActivity extends Activity implements LoadState,
		GridCallback {

	GridViewSpecial gridView;

	private View noImagesView;
	private TextView noPicturesText;
	private boolean layoutDone;

	/**
	 * True until onResume and again after onPause; the slideshow action does nothing while it is
	 * true.
	 */
	private boolean paused = true;
	/**
	 * Index to select after layout, where -1 means none. It is updated by clicks and by the
	 * pendingUri lookup and is kept in saved state, but a restored bundle without the key gives 0.
	 */
	private int firstIndex = -1;
	/**
	 * Grid scroll fraction reported through onScrollChanged; -1 means none has been recorded,
	 * which makes onLayoutComplete scroll to the top.
	 */
	private float scrollPosition = -1;
	/**
	 * Set by onConfigurationChanged and used up once by the next onLayoutComplete.
	 */
	private boolean configChanged = false;

	private TextView titleText;
	private static PictureListActivity instance = null;

	public static PictureListActivity getInstance() {
		return instance;
	}

	PhotoMarkCollection pictureAdapter;

	private ItemRenderer thumbnailLoader;
	private PictureListReceiver mediaReceiver = null;
	private PictureListReceiver photoMarkReceiver = null;
	private final Handler handler = new Handler();
	private SharedPreferences preferences;
	private SharedPreferences sysPreferences;

	private Uri pendingUri;
	/**
	 * Null outside selection mode; in selection mode it holds the chosen items, matched by the
	 * items' equals and hashCode.
	 */
	HashSet selectedItems = null;
	PopupToolbar toolbar = null;

	/**
	 * If add reports the item was already present it is removed instead, so each call flips its
	 * membership; the grid is then repainted to update the check marks. Requires selection mode,
	 * because selectedItems is dereferenced.
	 */
	void toggleSelection(PhotoMarkLoader gridItem) {
		this.selectedItems.size();
		if (!this.selectedItems.add(gridItem)) {
			this.selectedItems.remove(gridItem);
		}
		this.gridView.invalidate();
	}

	static void logMessage(String message) {
		App.getInstance().getLogger()
				.log(LogTag.PictureGridActivity, message);
	}

	public PictureListActivity() {
		PictureListActivity.instance = this;
	}

	/**
	 * Any earlier progress dialog is cancelled first, so a later refresh replaces the waiting
	 * dialog.
	 */
	final void refreshContent(boolean unmounted, boolean scanning) {
		logMessage("rebake->unmounted:" + unmounted + ", scanning:"
				+ scanning);
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		// Unmounted storage takes priority over scanning: the grid is stopped and hidden and the
		// no-images view shows the missing-card text.
		if (unmounted) {
			this.gridView.stop();
			this.gridView.setVisibility(View.GONE);
			this.noImagesView.setVisibility(View.VISIBLE);
			this.noPicturesText.setText(R.string.main_sdcard_notexist);
		} else if (scanning) {// 如果sd卡正在扫描
			// The dialog is attached to MainActivity's instance rather than this activity and can
			// be cancelled; the grid is left as it was.
			progressDialog = ProgressDialog.show(MainActivity.getInstance(),
					null, this.getResources().getString(R.string.wait), true,
					true);
		} else {// sd卡已挂载且没有扫描
			// The collection is built only while pictureAdapter is null; later refreshes reuse the
			// existing one.
			if (pictureAdapter == null) {
				String trackTime = App.getInstance().getTrackRecorder()
						.getCurTrackTime();
				// Selects the photo marks whose track_time equals the recorder's current track
				// time, in ascending id order.
				String masql = "select * from t_photo_mark where track_time='"
						+ trackTime + "' order by id asc";
				Cursor cursor = App.getInstance().getDatabase()
						.query(masql);
				ArrayList list = new ArrayList();
				// A null cursor gives an empty collection; the cursor is closed after all rows are
				// read.
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							PhotoMark temp = PhotoMark.fromDetailCursor(cursor);
							list.add(temp);
						}
					}
					cursor.close();
				}
				this.pictureAdapter = new PhotoMarkCollection(getContentResolver(), list);
				list.clear();
			}
			// The grid is stopped before its provider, load state and renderer are swapped, then
			// started again so it loads the current collection.
			this.gridView.stop();
			this.gridView.setItemProvider(pictureAdapter);
			this.gridView.setLoadState(this);
			this.gridView.setItemRenderer(this.thumbnailLoader);
			this.gridView.start();
			if (pictureAdapter.getCount() > 0) {
				this.noImagesView.setVisibility(View.GONE);
				this.gridView.setVisibility(View.VISIBLE);
			} else {
				this.gridView.setVisibility(View.GONE);
				this.noPicturesText.setText(R.string.picturegrid_nopicture);
				this.noImagesView.setVisibility(View.VISIBLE);
			}
			// Title is the total prefix, the count and the unit, so twelve photos give prefix, 12,
			// unit.
			StringBuilder title = new StringBuilder();
			if (pictureAdapter != null) {
				title.append(this.getResources().getString(
						R.string.picturegrid_total));
				title.append(this.pictureAdapter.getCount());
				title.append(this.getResources().getString(
						R.string.picturegrid_unit));
			}
			titleText.setText(title.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.configChanged = true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logMessage("onCreate");
		super.onCreate(savedInstanceState);

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.sysPreferences = this.getSharedPreferences("SysParam", MODE_PRIVATE);
		setContentView(R.layout.picture_list);
		titleText = (TextView) this.findViewById(R.id.tv_picturelist_title);
		this.noImagesView = findViewById(R.id.no_images);
		this.noPicturesText = (TextView) findViewById(R.id.no_pictures_text);
		toolbar = MainActivity.getInstance().getPopupToolbar();
		this.gridView = (GridViewSpecial) this.findViewById(R.id.grid);
		this.gridView.setCallback(this);
		this.gridView.setOnTouchListener(new PictureListTouchListener(this));
		this.gridView
				.setOnLongClickListener(new PictureListLongClickListener(this));
		this.thumbnailLoader = new ItemRenderer(this.getContentResolver());
		// The gallery size preference is stored as a string, defaults to "1" and is parsed to an
		// int.
		this.gridView.setSizeChoice(Integer.parseInt(this.preferences
				.getString("pref_gallery_size_key", "1")));
		this.gridView.requestFocus();
		// Storage broadcasts carry file: URIs, so the filter needs the file data scheme for these
		// actions to match.
		IntentFilter intentfilter = new IntentFilter(
				"android.intent.action.MEDIA_MOUNTED");
		intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		intentfilter.addAction("android.intent.action.MEDIA_EJECT");
		intentfilter.addDataScheme("file");
		this.mediaReceiver = new PictureListReceiver(this);
		this.registerReceiver(this.mediaReceiver, intentfilter);
		// Second receiver of the same class for app-defined actions; this filter has no data
		// scheme, so only intents without data match it.
		this.photoMarkReceiver = new PictureListReceiver(this);// 注册图片变动接收广播
		IntentFilter photoIntent = new IntentFilter();
		photoIntent.addAction("garverix.baidu.intent.action.PHOTO_MARK_CHANGED");
		photoIntent.addAction("garverix.baidu.intent.action.PICTURE_ROTATED");
		this.registerReceiver(this.photoMarkReceiver, photoIntent);
		// The first state is read directly, because the receivers only see later changes.
		final boolean unmounted = !App.isExternalWritable();
		final boolean scanning = ImageManager.isMediaScannerScanning(this.getContentResolver());
		this.refreshContent(unmounted, scanning);
	}

	@Override
	protected void onDestroy() {
		logMessage("onDestroy");
		// Order: the renderer is released and the grid stopped before its tile bitmaps are
		// recycled, then the receivers are unregistered and the collection is cleared.
		this.thumbnailLoader.release();
		this.thumbnailLoader = null;
		GridViewSpecial gridView = this.gridView;
		gridView.stop();
		if (gridView.tiles != null) {
			for (Bitmap loop : gridView.tiles) {
				if (loop != null) {
					loop.recycle();
				}
			}
			gridView.tiles = null;
		}
		// The null checks keep each receiver from being unregistered twice.
		if (photoMarkReceiver != null) {
			this.unregisterReceiver(this.photoMarkReceiver);
			photoMarkReceiver = null;
		}
		if (mediaReceiver != null) {
			this.unregisterReceiver(this.mediaReceiver);
			mediaReceiver = null;
		}
		if (pictureAdapter != null) {
			pictureAdapter.clear();
			pictureAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		logMessage("onPause");
		super.onPause();
		this.paused = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing scroll_position gives -1, the "nothing saved" value that onLayoutComplete
		// tests; a missing first_index gives 0.
		this.scrollPosition = savedInstanceState.getFloat("scroll_position",
				-1);
		this.firstIndex = savedInstanceState.getInt("first_index", 0);

	}

	@Override
	public void onResume() {
		logMessage("onResume");
		super.onResume();
		this.paused = false;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putFloat("scroll_position",
				this.scrollPosition);
		outState.putInt("first_index", this.firstIndex);

	}

	/**
	 * Maps the grid's selected index to its item; a negative or out-of-range index, such as -1
	 * after a selection-mode tap, gives null.
	 */
	final PhotoMarkLoader getCurrentPhoto() {
		int selIndex = this.gridView.getSelected();
		if ((selIndex < 0) || (selIndex >= this.pictureAdapter.getCount())) {
			return null;
		}
		return this.pictureAdapter.getImageAt(selIndex);
	}

	private String getSelectedMimeType() {
		int i = 0;
		@SuppressWarnings("rawtypes")
		Iterator iterator = this.selectedItems.iterator();

		while (iterator.hasNext()) {
			GalleryImage loop = (GalleryImage) iterator.next();

			if (ImageManager.isImage(loop)) {
				i |= 1;
			} else {
				i |= 2;
			}
		}
		return i == 1 ? "image/*" : i == 2 ? "video/*" : "*/*";
	}

	final boolean isSelectionMode() {
		return this.selectedItems != null;
	}

	/**
	 * Exiting discards the selection; entering creates an empty set only when none exists, so a
	 * second call keeps the current picks. Both repaint the grid so the marks appear or disappear.
	 */
	final void exitSelectionMode() {
		if (this.selectedItems != null) {
			this.selectedItems = null;
			this.gridView.invalidate();
		}
	}

	void enterSelectionMode() {
		if (this.selectedItems == null) {
			this.selectedItems = new HashSet();
			this.gridView.invalidate();
		}
	}

	@Override
	public final void onScrollChanged(float fraction) {
		this.scrollPosition = fraction;
	}

	/**
	 * A bitmap 0 to 9 pixels larger than the cell in each dimension has the excess cropped evenly
	 * and is drawn without the filtering paint. For example, 105x100 in a 100x100 cell gives
	 * dWidth 5 and half 2, so the source runs from 2 to 103, which is 101 wide and leaves a slight
	 * scale. Any other size is scaled whole into the cell with filtering.
	 */
	@Override
	public final void drawThumbnail(Canvas canvas, Bitmap bitmap, int x, int y,
			int thumbWidth, int thumbHeight) {
		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			int dWidth = bitmapWidth - thumbWidth;
			int dHeight = bitmapHeight - thumbHeight;
			Rect srcRect = this.srcRect;
			Rect dstRect = this.dstRect;
			if (dWidth >= 0 && dWidth < 10 && dHeight >= 0 && dHeight < 10) {
				int dHalfWidth = dWidth / 2;
				int dHalfHeight = dHeight / 2;
				srcRect.set(0 + dHalfWidth, 0 + dHalfHeight, bitmapWidth
						- dHalfWidth, bitmapHeight - dHalfHeight);
				dstRect.set(x, y, x + thumbWidth, y + thumbHeight);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			} else {
				srcRect.set(0, 0, bitmapWidth, bitmapHeight);
				dstRect.set(x, y, x + thumbWidth, y + thumbHeight);
				canvas.drawBitmap(bitmap, srcRect, dstRect, this.paint);
			}
		} else {
			// With no bitmap, the placeholder is decoded once, cached, and centred at its natural
			// size; a 40-pixel placeholder in a 100-pixel cell starts 30 pixels in from x.
			if (this.missingThumbnail == null) {
				this.missingThumbnail = BitmapFactory.decodeResource(
						this.getResources(),
						R.drawable.ic_missing_thumbnail_picture);
			}
			bitmap = this.missingThumbnail;
			Rect rect = this.srcRect;
			Rect dstRect = this.dstRect;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			rect.set(0, 0, width, height);
			int left = (thumbWidth - width) / 2 + x;
			int top = (thumbHeight - height) / 2 + y;
			dstRect.set(left, top, left + width,
					top + height);
			canvas.drawBitmap(bitmap, rect, dstRect, null);
		}
	}

	@Override
	public final void drawSelectionMark(Canvas canvas, GalleryImage item, int x,
			int y, int thumbWidth) {
		// Drawn only in selection mode, with both drawables loaded once on first use. The mark
		// sits in the cell's top-right corner, with its right edge at x + thumbWidth - 5 and its
		// top at y + 5, and srcRect is reused to hold the bounds.
		if (this.selectedItems != null) {
			Drawable dr;
			if (this.checkedDrawable == null) {
				this.checkedDrawable = this.getResources().getDrawable(
						R.drawable.btn_check_buttonless_on);
			}
			if (this.uncheckedDrawable == null) {
				this.uncheckedDrawable = this.getResources().getDrawable(
						R.drawable.btn_check_buttonless_off);
			}
			if (this.selectedItems.contains(item)) {
				dr = this.checkedDrawable;
			} else {
				dr = this.uncheckedDrawable;
			}
			int dw = dr.getIntrinsicWidth();
			int dh = dr.getIntrinsicHeight();
			x += thumbWidth - 5;
			y += 5;
			this.srcRect.set(x - dw, y, x, y + dh);
			dr.setBounds(this.srcRect);
			dr.draw(canvas);
		}
	}

	public final void onToolbarItemClick(View v) {
		switch (v.getId()) {
		case R.id.rl_toolbar_slide:// 幻灯片
			// The slideshow needs the activity resumed, the first layout done and at least one
			// photo.
			boolean canSlide = !this.paused && this.layoutDone;
			if (canSlide && (this.pictureAdapter.getCount() != 0)) {
				MarkActivity.getInstance().showPicture(this.pictureAdapter);
			}
			break;
		case R.id.rl_toolbar_share:// 图片分享
		{
			GalleryImage picture = null;

			// In selection mode, zero picks show a prompt, several send every URI with a shared
			// MIME type, and exactly one falls through to the single-item send below.
			if (this.isSelectionMode()) {
				if (this.selectedItems.size() == 0) {
					Toast.makeText(this,
							R.string.picturegrid_select_prompt, Toast.LENGTH_LONG)
							.show();
					break;
				} else if (this.selectedItems.size() > 1) {
					Intent intent = new Intent();

					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.setType(this.getSelectedMimeType());
					ArrayList uriList = new ArrayList();

					@SuppressWarnings("rawtypes")
					Iterator iterator = this.selectedItems.iterator();

					while (iterator.hasNext()) {
						GalleryImage loop = (GalleryImage) iterator.next();
						uriList.add(loop.getUri());
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uriList);
					try {
						this.startActivity(Intent.createChooser(intent, this
								.getText(R.string.picturegrid_send_media_files)));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this,
								R.string.picturegrid_no_share_image, Toast.LENGTH_LONG)
								.show();
					}
					break;
				} else {
					picture = (GalleryImage) this.selectedItems
							.iterator().next();
				}
			} else {
				// Outside selection mode the grid's highlighted item is shared, and with none
				// highlighted the prompt is shown.
				if (this.getCurrentPhoto() == null) {
					Toast.makeText(this,
							R.string.picturegrid_select_prompt, Toast.LENGTH_LONG)
							.show();
					break;
				}
				picture = this.getCurrentPhoto();
			}
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_SEND);
			intent.setType(picture.getMimeType());
			intent.putExtra(Intent.EXTRA_STREAM, picture.getUri());
			// The chooser title names an image or a video depending on the item's kind.
			int resId = ImageManager.isImage(picture) ? R.string.picturegrid_sendImage
					: R.string.picturegrid_sendVideo;

			try {
				this.startActivity(Intent.createChooser(intent,
						this.getText(resId)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.picturegrid_no_share_image,
						Toast.LENGTH_LONG).show();
			}
		}
			break;
		case R.id.rl_toolbar_delete:// 图片删除
		{
			// Deleting needs at least one pick in selection mode, or a highlighted item otherwise.
			if (this.isSelectionMode()) {
				if (this.selectedItems.size() == 0) {
					Toast.makeText(this,
							R.string.picturegrid_select_prompt, Toast.LENGTH_LONG)
							.show();
					break;
				}
			} else {
				if (this.getCurrentPhoto() == null) {
					Toast.makeText(this,
							R.string.picturegrid_select_prompt, Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
			GeneralDialog templateDialog = GeneralDialog.create(
					"PICTURE_DELETE_CONFIRM", MainActivity.getInstance());

			// create may return null, in which case no dialog is shown; confirm is bound to
			// BatchDeleteClickListener and cancel to DismissClickListener.
			if (templateDialog != null) {
				templateDialog.setTitle(R.string.pub_confirm);
				templateDialog.setMessage(this.getResources().getString(
						R.string.picturegrid_delete_confirm));
				templateDialog.setContentGravity(Gravity.CENTER);
				templateDialog.setLeftButton(R.string.pub_confirm,
						new BatchDeleteClickListener(this, templateDialog));
				templateDialog.setRightButton(R.string.pub_cancel,
						new DismissClickListener(this, templateDialog));
				templateDialog.show();
			}
			break;
		}
		}
	}

	private Dialog progressDialog;
	private Bitmap missingThumbnail;
	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;

	@Override
	public final void onLayoutComplete(boolean changed) {
		logMessage("onLayoutComplete->changed:" + changed);
		this.layoutDone = true;
		// A pending URI, if one was set, replaces firstIndex with that item's position and is used
		// up whether or not the item is found.
		if (this.pendingUri != null) {
			GalleryImage item = this.pictureAdapter.findByUri(this.pendingUri);

			this.pendingUri = null;
			if (item != null) {
				this.firstIndex = this.pictureAdapter.indexOf(item);
			}
		}
		this.gridView.select(this.firstIndex);
		// -1 means no saved scroll, so the grid starts at the top. After a configuration change
		// the fraction is restored and a selected item is scrolled into view, and configChanged is
		// cleared so this happens only once.
		if (this.scrollPosition == -1) {
			this.gridView.scrollToTop();
		} else if (this.configChanged) {
			this.configChanged = false;
			this.gridView.setScrollFraction(this.scrollPosition);
			if (this.gridView.getSelected() != -1) {
				this.gridView.scrollToItem(this.firstIndex);
			}
		} else {
			this.gridView.setScrollFraction(this.scrollPosition);
		}
	}

	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Back leaves selection mode and reports the key as handled; otherwise false is returned so
	 * the caller handles it.
	 */
	public final boolean handleKeyDown(int keyCode) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (this.isSelectionMode()) {
				this.exitSelectionMode();
				handled = true;
			}
			break;
		}
		return handled;
	}

	/**
	 * Same test as isSelectionMode, given to the grid.
	 */
	@Override
	public final boolean hasSelection() {
		return this.selectedItems != null;
	}

	@Override
	public final void onItemClick(int position) {
		// Positions outside the collection are ignored. Otherwise the position becomes the
		// remembered index and highlight, then it either toggles the selection or opens the viewer
		// at that position.
		if ((position >= 0) && (position < this.pictureAdapter.getCount())) {
			this.firstIndex = position;
			this.gridView.select(position);
			PhotoMarkLoader item = this.pictureAdapter.getImageAt(position);
			if (this.isSelectionMode()) {
				this.toggleSelection(item);
			} else {
				// 查看图片;
				if (ImageManager.isImage(item)) {
					logMessage("is Image.....");
				}
				logMessage("getCount:"
						+ this.pictureAdapter.getCount());
				MarkActivity.getInstance().showPictureAt(pictureAdapter,
						position);
			}
		}
	}

	@Override
	public final void onItemTap(int position) {
		if (this.isSelectionMode()) {
			// In selection mode a tap clears the grid highlight and toggles the item.
			// Otherwise it acts as a click.
			this.gridView.select(-1);
			this.toggleSelection(this.pictureAdapter.getImageAt(position));
		} else {
			this.onItemClick(position);
		}
	}
}
