/*
 * Shows marked photos one at a time from a PhotoMarkCollection, with prev/next buttons, zoom
 * buttons, a popup toolbar and, in note mode, the mark's remark, date and position. setData
 * supplies the model and start index. showImage then draws any cached bitmap at once and asks
 * ImageLoader to load the full picture, with results delivered through callbacks and the
 * SlideHandler. Switching to VIEW_MODE_SLIDE swaps in the slideshow panel, and scheduleSlide
 * drives it, optionally through a shuffled order. The stopped flag, set by onStart and onStop,
 * blocks touches and control display while the activity is not started.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.calnelio.GalleryImage;
import com.calnelio.ImageData;
import com.calnelio.ImageLoader;
import com.calnelio.ImageViewTouchBase;
import com.calnelio.SlideHandler;
import com.calnelio.VideoItem;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.PhotoMarkCollection;
import com.garverix.baidu.data.PhotoMarkLoader;
import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.view.GeneralDialog;
import com.garverix.baidu.view.PopupToolbar;

import java.util.Random;

public class PictureViewActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by the constructor and cleared in onDestroy, so getInstance returns null before creation
	 * and after destruction.
	 */
	private static PictureViewActivity instance = null;
	// true while the activity is stopped
	boolean stopped = true;
	/**
	 * Decides whether the first non-slideshow setData animates the controls in; cleared after that
	 * call and restored from saved state in onCreate.
	 */
	private boolean firstLoad = true;
	// This is the current view mode
	protected int mViewMode = 1;
	// Handles slide messages.
	SlideHandler mHandler = null;
	// Timing of transitions in slide show.
	int mSlideShowInterval;
	// The type of transitions in slideshow like fade_in/fade_out or slide
	int mTransitionType;
	/**
	 * Seeded with the current time and used only by shuffle.
	 */
	final Random mRandom = new Random(System.currentTimeMillis());
	// Slideshow repeat?
	boolean mRepeat = false;
	/**
	 * Read from the default preferences each time slide mode is entered; when true, scheduleSlide
	 * reshuffles at the start of a slideshow.
	 */
	boolean mShuffle = false;
	/**
	 * Position in mModel of the picture on screen; in a shuffled slideshow it is mapped through
	 * mShuffleOrder before loading.
	 */
	protected int mCurrentPosition = 0;
	int mCurrentIndex = 0;
	/**
	 * Records the position at which the data was set or a slideshow was started.
	 */
	int mLastPosition;

	/**
	 * These four animations are shared instances, reused on every show and hide, and given a 500
	 * ms duration just before each start.
	 */
	private final Animation hideNextAnimation = new AlphaAnimation(1.0F, 0.0F);
	private final Animation hidePrevAnimation = new AlphaAnimation(1.0F, 0.0F);
	private final Animation showNextAnimation = new AlphaAnimation(0.0F, 1.0F);
	private final Animation showPrevAnimation = new AlphaAnimation(0.0F, 1.0F);
	// Animations for slideshow.
	Animation[] mInAnimation;
	/**
	 * Both arrays hold three entries in matching order (transition, horizontal slide, vertical
	 * slide), loaded in onCreate.
	 */
	Animation[] mOutAnimation;

	private View mNextButton;
	private View mPrevButton;

	protected ImageViewTouch mImageView;
	/**
	 * Recycler shared by the main image view and both slideshow views; showImage reads it to
	 * display a bitmap before loading finishes.
	 */
	protected BitmapCache mCache;

	private ImageLoader mImageLoader;
	
	private SharedPreferences defaultPrefs;

	protected PhotoMarkCollection mModel;

	protected ZoomButtonsController mZoomButtons;

	static final int[] directions = { 0, 1, -1 };
	static final int[] scratch = new int[1];
	/**
	 * Set to true in onCreate; leaving slide mode reapplies or clears FLAG_FULLSCREEN from this
	 * value.
	 */
	private boolean mFullScreen;

	/**
	 * Private "SysParam" preferences, where the NoteMode flag is stored.
	 */
	SharedPreferences sysPrefs;

	/**
	 * Visible only in note mode, in portrait, outside a slideshow; updateNoteViews makes the final
	 * decision.
	 */
	View remarkArea, footArea;

	private TextView remarkText;
	View missingView;

	private TextView dateText;
	private TextView positionText;
	/**
	 * Either this layout's own toolbar or MainActivity's, chosen in onCreate.
	 */
	protected PopupToolbar toolbar = null;
	/**
	 * Registered only when onCreate does not start a slideshow, and unregistered in onDestroy.
	 */
	private PhotoMarkChangedReceiver receiver = null;

	private Bitmap mSlideBitmap = null;
	private Canvas mSlideCanvas = null;

	/**
	 * Start invisible and share mCache; leaving slide mode and onDestroy reset both.
	 */
	final ImageViewTouchBase[] mSlideViews = new ImageViewTouchBase[2];

	GestureDetector mainGestureDetector, sideGestureDetector;

	// The shuffle order of photo positions
	private int[] mShuffleOrder = null;

	/**
	 * Posted by scheduleHide to run hideControls 2000 ms after the last interaction.
	 */
	private final Runnable hideTask = new HideControlsRunnable(this);

	/**
	 * Any other mode value counts as the normal single-picture view; mViewMode starts at 1.
	 */
	final static int VIEW_MODE_SLIDE = 2;

	/**
	 * Used both as the intent extra that requests a slideshow at start and as the saved-state key.
	 */
	private static final String KEY_SLIDE_SHOW = "slideshow";
	private static final String KEY_SHOW_CONTROLS = "show_controls";

	public PictureViewActivity() {
		instance = this;
	}

	public static PictureViewActivity getInstance() {
		return instance;
	}

	/**
	 * Preference screens store these values as strings. A missing key returns defValue, and an
	 * unparsable one is logged and also returns defValue: "5" gives 5, while "abc" gives defValue.
	 */
	private static int parseIntPref(SharedPreferences prefs, String key,
			int defValue) {
		String valueString = prefs.getString(key, null);
		int value = defValue;
		if (valueString != null) {
			try {
				value = Integer.parseInt(valueString);
			} catch (NumberFormatException nfe) {
				Log.e("PictureViewActivity", "couldn't parse preference: "
						+ valueString, nfe);
			}
		}
		return value;
	}

	/**
	 * The target time is now plus delay; for a delay of 0, ThumbnailLoadCallback gets the current
	 * time. Shuffling happens only when a slideshow starts, so the order stays fixed while it
	 * advances. Nothing is loaded if the loader has been released.
	 */
	void scheduleSlide(int pos, long delay, boolean starting) {
		if (starting && mShuffle) {
			shuffle();
		}
		long targetTime = System.currentTimeMillis() + delay;
		ThumbnailLoadCallback callback = new ThumbnailLoadCallback(
				this, targetTime, pos, starting);
		if (mImageLoader != null) {
			// Maps the slideshow position to a model index. With order [3,0,1,2], pos 2 loads
			// index 1.
			int index = mShuffleOrder != null ? mShuffleOrder[pos] : pos;
			mImageLoader.load(index, callback, mModel, mHandler);
		}
	}

	/**
	 * Does nothing for a null mark. In either mode, the toolbar note label reads "edit" when the
	 * remark is non-empty and "add" otherwise.
	 */
	void updateNoteViews(PhotoMark photoMark) {
		log("updateRemark");
		if (photoMark == null) {
			return;
		}
		int count = 0;
		int index = 0;

		TextView remarkTip = (TextView) toolbar
				.findToolbarView(R.id.tv_toolbar_note_text);

		if (isNoteMode()) {
			// Date shown with the app's short date pattern followed by hours and minutes.
			dateText.setText(photoMark.formatMarkTime(App.getShortDatePattern()
					+ " " + "HH:mm"));
			count = mModel.getCount();
			// Position text is 1-based: position 0 of 12 shows "1/12".
			index = mCurrentPosition + 1;

			positionText.setText(String.valueOf(index) + "/"
					+ String.valueOf(count));

			if (photoMark.getRemark() != null
					&& photoMark.getRemark().length() > 0) {
				remarkText.setText(photoMark.getRemark());
				remarkText.setVisibility(View.VISIBLE);
				if (remarkTip != null) {
					remarkTip.setText(R.string.main_toolbar_editnote);
				}
			} else {
				remarkText.setVisibility(View.GONE);
				if (remarkTip != null) {
					remarkTip.setText(R.string.main_toolbar_addnote);
				}
			}

			// In note mode the note and footer areas show only in portrait and outside a slideshow.
			// Outside note mode they are always hidden.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					|| mViewMode == VIEW_MODE_SLIDE) {
				remarkArea.setVisibility(View.GONE);
				footArea.setVisibility(View.GONE);
			} else {
				footArea.setVisibility(View.VISIBLE);
				remarkArea.setVisibility(View.VISIBLE);
			}
		} else {
			footArea.setVisibility(View.GONE);
			remarkArea.setVisibility(View.GONE);
			if (photoMark.getRemark() != null
					&& photoMark.getRemark().length() > 0) {
				if (remarkTip != null) {
					remarkTip.setText(R.string.main_toolbar_editnote);
				}
			} else {
				if (remarkTip != null) {
					remarkTip.setText(R.string.main_toolbar_addnote);
				}
			}
		}
	}

	protected static void log(String message) {
		App.getInstance().getLogger()
				.log(LogTag.PictureActivity, message);
	}

	/**
	 * Steps that leave the range are ignored. At position 0, a step of -1 gives -1, so nothing
	 * changes.
	 */
	void navigateBy(int step) {
		int newPosition = mCurrentPosition + step;
		if (newPosition >= 0 && newPosition < mModel.getCount()) {
			showImage(newPosition, true);
			showControls();
		}
	}

	/**
	 * Returns false without broadcasting for a missing or read-only item. Otherwise it redraws
	 * only when item.rotate reports success, then broadcasts PICTURE_ROTATED with the index, new
	 * rotation and mark, and returns true.
	 */
	private boolean rotate(int delta) {

		log("onRotateClicked->degree:" + delta);
		boolean result = false;
		GalleryImage item = mModel.getImageAt(mCurrentPosition);
		if (item == null || item.isReadOnly()) {
			log("image is readonly:" + (item != null && item.isReadOnly()));
			return false;
		}
		
		if (item.rotate(delta)) {
			showImage(mCurrentPosition, true);
		}

		Intent rotateIntent = new Intent(
				"garverix.baidu.intent.action.PICTURE_ROTATED");
		rotateIntent.putExtra("Index", mCurrentPosition);
		rotateIntent.putExtra("Rotation", item.getRotation());
		rotateIntent.putExtra("Mark", mModel.getPhoto(mCurrentPosition));
		sendBroadcast(rotateIntent);
		result = true;
		return result;
	}

	/**
	 * Fades out only buttons that are currently visible, leaving them INVISIBLE so they keep their
	 * layout space. It also hides the zoom buttons and the toolbar close button.
	 */
	void hideControls() {

		log("hideOnScreenControls");
		if (mNextButton.getVisibility() == View.VISIBLE) {
			Animation nextControlsAnim = hideNextAnimation;
			nextControlsAnim.setDuration(500);
			mNextButton.startAnimation(nextControlsAnim);
			mNextButton.setVisibility(View.INVISIBLE);
		}
		if (mPrevButton.getVisibility() == View.VISIBLE) {
			Animation prevControlsAnim = hidePrevAnimation;
			prevControlsAnim.setDuration(500);
			mPrevButton.startAnimation(prevControlsAnim);
			mPrevButton.setVisibility(View.INVISIBLE);
		}

		mZoomButtons.setVisible(false);

		toolbar.hideCloseButton(true);
	}

	/**
	 * Skipped while stopped or while the toolbar is expanded. Prev shows only when position > 0
	 * and next only when position < count-1, so with count 1 both end up GONE. Each button
	 * animates only when its visibility actually changes.
	 */
	final void showControls() {
		if (stopped)
			return;

		log("showOnScreenControls");

		if (toolbar.isExpanded()) {
			return;
		}
		boolean hasPrev = mCurrentPosition > 0;
		boolean hasNext = mCurrentPosition < (mModel.getCount() - 1);

		boolean prevIsVisible = mPrevButton.getVisibility() == View.VISIBLE;
		boolean nextIsVisible = mNextButton.getVisibility() == View.VISIBLE;
		if (hasPrev && !prevIsVisible) {
			Animation prevControlsAnim = showPrevAnimation;
			prevControlsAnim.setDuration(500);
			mPrevButton.startAnimation(prevControlsAnim);
			mPrevButton.setVisibility(View.VISIBLE);
		} else if (!hasPrev && prevIsVisible) {
			Animation prevControlsAnim = hidePrevAnimation;
			prevControlsAnim.setDuration(500);
			mPrevButton.startAnimation(prevControlsAnim);
			mPrevButton.setVisibility(View.GONE);
		}
		if (hasNext && !nextIsVisible) {
			Animation nextControlsAnim = showNextAnimation;
			nextControlsAnim.setDuration(500);
			mNextButton.startAnimation(nextControlsAnim);
			mNextButton.setVisibility(View.VISIBLE);
		} else if (!hasNext && nextIsVisible) {
			Animation nextControlsAnim = hideNextAnimation;
			nextControlsAnim.setDuration(500);
			mNextButton.startAnimation(nextControlsAnim);
			mNextButton.setVisibility(View.GONE);
		}

		// Guards getImageAt on an empty model. Videos get no zoom buttons.
		if (mModel.getCount() > 0) {
			GalleryImage item = mModel.getImageAt(mCurrentPosition);
			if (item instanceof VideoItem) {
				mZoomButtons.setVisible(false);
			} else {
				updateZoomButtons();
				mZoomButtons.setVisible(true);
			}
		}

		toolbar.showCloseButton();
	}

	/**
	 * Zoom in is enabled below maxScale and zoom out above 1.0, so at scale 1.0 only zoom in is
	 * available.
	 */
	final void updateZoomButtons() {
		ImageViewTouch view = mImageView;
		float scale = view.getScale();
		mZoomButtons.setZoomInEnabled(scale < view.maxScale);
		mZoomButtons.setZoomOutEnabled(scale > 1.0f);
	}

	/**
	 * Removing the pending task first means repeated calls push the hide back to 2000 ms after the
	 * latest call, instead of stacking up hides.
	 */
	final void scheduleHide() {
		if (mHandler != null) {
			mHandler.removeCallbacks(hideTask);
			mHandler.postDelayed(hideTask, 2000);
		}
	}

	/**
	 * Fisher–Yates shuffle. An identity order [0..count-1] is built only when no order exists or
	 * the count has changed; otherwise the existing permutation is reshuffled in place. When r
	 * equals i the element stays, so the swap is skipped.
	 */
	final void shuffle() {
		if (mShuffleOrder == null || mShuffleOrder.length != mModel.getCount()) {
			mShuffleOrder = new int[mModel.getCount()];
			for (int i = 0, n = mShuffleOrder.length; i < n; ++i) {
				mShuffleOrder[i] = i;
			}
		}
		for (int i = mShuffleOrder.length - 1; i >= 0; --i) {
			// random int in the range [0..i]
			int r = mRandom.nextInt(i + 1);
			if (r == i)
				continue;
			int tmp = mShuffleOrder[r];
			mShuffleOrder[r] = mShuffleOrder[i];
			mShuffleOrder[i] = tmp;
		}
	}

	/**
	 * The handler wraps the loader. setData calls this again if onDestroy has already released the
	 * loader.
	 */
	private void initLoaders() {
		mImageLoader = new ImageLoader(getContentResolver());
		mHandler = new SlideHandler(mImageLoader);
	}

	/**
	 * Opens the edit dialog prefilled with the current remark; PhotoMarkSaveCallback receives the
	 * result.
	 */
	final void editRemark() {
		if (mModel != null) {
			PhotoMark photoMark = mModel.getPhoto(mCurrentPosition);
			if (photoMark != null) {
				MarkEditDialog dlg = MarkEditDialog.create(dialogContext(),
						photoMark.getRemark(),
						getString(R.string.markinfo_remark_hint), photoMark,
						new PhotoMarkSaveCallback(this));
				dlg.show();
			}
		}
	}

	/**
	 * Note mode is on when nothing has been stored yet.
	 */
	boolean isNoteMode() {
		return sysPrefs.getBoolean("NoteMode", true);
	}

	/**
	 * Returns without saving if the toolbar lacks the mode icon or text. The icon and label show
	 * the other mode, the one a tap switches to. The flag is committed before updateNoteViews so
	 * it reads the new value.
	 */
	void setNoteMode(boolean noteMode) {
		log("switchBrowerMode->noteMode:" + noteMode);
		SharedPreferences.Editor editor = sysPrefs.edit();
		ImageView modeIcon = (ImageView) toolbar
				.findViewById(R.id.iv_toolbar_mode);
		TextView modeText = (TextView) toolbar
				.findViewById(R.id.tv_toolbar_mode_text);
		if (modeIcon == null || modeText == null)
			return;
		if (!noteMode) {
			editor.putBoolean("NoteMode", false);
			modeIcon.setImageResource(R.drawable.toolbar_notemode);
			modeText.setText(R.string.main_toolbar_notemode);
		} else {
			editor.putBoolean("NoteMode", true);
			modeIcon.setImageResource(R.drawable.toolbar_picmode);
			modeText.setText(R.string.main_toolbar_picmode);
		}
		editor.commit();
		log("---isNoteMode:" + isNoteMode());
		if (mModel != null)
			updateNoteViews(mModel.getPhoto(mCurrentPosition));
	}

	/**
	 * Dialogs attach to MainActivity only when it is on the MARKS tab and MarkActivity shows the
	 * Picture tab; otherwise they attach to this activity.
	 */
	private Context dialogContext() {
		if (MainActivity.getInstance().getCurrentMode() == MainTab.MARKS) {
			if (MarkActivity.getInstance().getCurrentTab() == ContentType.Picture) {
				return MainActivity.getInstance();
			}
		}
		return this;
	}

	/**
	 * Does nothing if the mode is unchanged. Leaving the slideshow cancels loads, resets the
	 * slideshow views, clears the shuffle order and redraws the current picture. Entering it hides
	 * the normal view and controls, keeps the screen on in full screen, and reads the slideshow
	 * preferences.
	 */
	final void setViewMode(int viewMode) {
		if (mViewMode == viewMode)
			return;
		View panel = findViewById(R.id.slideShowContainer);
		View abs = findViewById(R.id.abs);
		Window window = getWindow();

		mViewMode = viewMode;
		if (viewMode != VIEW_MODE_SLIDE) {
			panel.setVisibility(View.GONE);
			abs.setVisibility(View.VISIBLE);
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (mFullScreen) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			if (mImageLoader != null) {
				mImageLoader.cancel();
			}
			mImageView.baseWidth = -1;
			mImageView.baseHeight = -1;
			for (ImageViewTouchBase v : mSlideViews) {
				v.reset();
			}
			// Cleared so that a later slideshow without shuffle uses plain positions in
			// scheduleSlide.
			mShuffleOrder = null;
			if (mImageLoader != null) {
				showImage(mCurrentPosition, true);
			}
			return;
		}
		panel.setVisibility(View.VISIBLE);
		abs.setVisibility(View.GONE);
		remarkArea.setVisibility(View.GONE);
		footArea.setVisibility(View.GONE);
		hideControls();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mImageView.reset();
		panel.getRootView().requestLayout();
		final SharedPreferences prefs = defaultPrefs;
		mShuffle = prefs.getBoolean(
				"pref_gallery_slideshow_shuffle_key", false);
		mRepeat = prefs.getBoolean(
				"pref_gallery_slideshow_repeat_key", false);
		mTransitionType = parseIntPref(prefs,
				"pref_gallery_slideshow_transition_key", 0);
		// Stored in seconds and converted to milliseconds: the default 3 gives 3000.
		mSlideShowInterval = parseIntPref(prefs,
				"pref_gallery_slideshow_interval_key", 3) * 1000;
	}

	/**
	 * Sets the position first so updateNoteViews and showControls see the new picture. Requires a
	 * model with an item at index. A cached bitmap is shown at once with the item's rotation,
	 * while PictureLoadCallback receives the full load. The hide timer restarts on every call.
	 */
	final void showImage(int index, boolean animate) {
		mCurrentPosition = index;
		log("setImage->pos:" + index);
		missingView.setVisibility(View.GONE);

		final Bitmap bitmap = mCache.getBitmap(index);
		PhotoMarkLoader item = mModel.getImageAt(index);
		updateNoteViews(item.getPhotoMark());
		
		if (bitmap != null) {
			ImageData image = new ImageData(bitmap,
					item.getRotation());
			mImageView.setImageHolder(image, true);
			updateZoomButtons();
			log("width:"+bitmap.getWidth()+", height:"+bitmap.getHeight());
		}

		PictureLoadCallback callback = new PictureLoadCallback(this);
		if (mImageLoader != null) {
			mImageLoader.load(index, callback, mModel, mHandler);
		}
		if (animate) {
			showControls();
		}
		scheduleHide();
	}

	/**
	 * Every branch ends with scheduleHide, so using the toolbar keeps the controls up for another
	 * 2000 ms.
	 */
	public final void handleToolbarClick(View view) {
		switch (view.getId()) {
		case R.id.rl_toolbar_returnmap:
			if (mModel != null && MarkActivity.getInstance() != null) {
				MarkActivity.getInstance().showTrackMap(
						mModel.getPhoto(this.mCurrentPosition));
			}
			break;
		case R.id.rl_toolbar_delete:
			GeneralDialog dlg = GeneralDialog.create("PICTURE_DELETE_CONFIRM",
					dialogContext());
			if (dlg != null) {
				dlg.setTitle(R.string.pub_confirm);
				dlg.setMessage(getResources().getString(
						R.string.picture_delete_confirm));
				dlg.setContentGravity(Gravity.CENTER);
				dlg.setLeftButton(R.string.pub_confirm,
						new DeletePhotoMarkListener(this, dlg));
				dlg.setRightButton(R.string.pub_cancel,
						new PictureViewDismissListener(this, dlg));
				dlg.show();
			}
			break;
		case R.id.rl_toolbar_slide:
			// setViewMode must come first: it reads the shuffle preference that scheduleSlide uses
			// when it starts.
			setViewMode(VIEW_MODE_SLIDE);
			this.mLastPosition = mCurrentPosition;
			scheduleSlide(mCurrentPosition, 0, true);
			break;
		case R.id.rl_toolbar_share:
			GalleryImage item = mModel.getImageAt(mCurrentPosition);
			if(item!=null){
				boolean isVideo = item instanceof VideoItem;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType(item.getMimeType());
				intent.putExtra(Intent.EXTRA_STREAM, item.getUri());
				
				int resId = isVideo ? R.string.picturegrid_sendVideo
						: R.string.picturegrid_sendImage;
				
				// Without an app that can receive the share, the chooser start fails and a toast
				// is shown instead.
				try {
					startActivity(Intent.createChooser(intent, getText(resId)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, R.string.picturegrid_no_share_image, Toast.LENGTH_LONG).show();
				}
				
			}
			break;
		case R.id.rl_toolbar_leftrotate:
			rotate(-90);
			break;
		case R.id.rl_toolbar_rightrotate:
			rotate(90);
			break;
		case R.id.rl_toolbar_note:
			editRemark();
			break;
		case R.id.rl_toolbar_mode:
			// Toggles the stored mode; setNoteMode refreshes the toolbar and note views.
			if (isNoteMode()) {
				setNoteMode(false);
			} else {
				setNoteMode(true);
			}
			break;
		default:
			break;
		}
		scheduleHide();
	}

	/**
	 * True for ACTION_PICK or ACTION_GET_CONTENT launches.
	 */
	final boolean isPickIntent() {
		String action = getIntent().getAction();
		return (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT
				.equals(action));
	}

	/**
	 * A null model returns false and keeps the previous one. An index past the end is clamped to
	 * the last item: index 5 with count 3 gives 2.
	 */
	public final boolean setData(PhotoMarkCollection model, int index) {
		if (model == null)
			return false;
		mModel = model;
		mCurrentPosition = index;
		mLastPosition = mCurrentPosition;
		int count = mModel.getCount();
		if (count <= mCurrentPosition)
			mCurrentPosition = count - 1;
		if (mImageLoader == null) {
			initLoaders();
		}
		// In slide mode the slideshow restarts at the position; otherwise the picture is shown,
		// and controls animate only on the first load.
		if (mViewMode == VIEW_MODE_SLIDE) {
			scheduleSlide(mCurrentPosition, 0, true);
		} else {
			showImage(mCurrentPosition, firstLoad);
			firstLoad = false;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopped) {
			return true;
		}
		if (mZoomButtons.isVisible()) {
			scheduleHide();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.prev_image:
			navigateBy(-1);
			break;
		case R.id.next_image:
			navigateBy(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		log("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (remarkArea.isShown()) {
				remarkArea.setVisibility(View.GONE);
				footArea.setVisibility(View.GONE);
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mImageView.getScale() <= 1.0f) {
				remarkArea.setVisibility(View.VISIBLE);
				footArea.setVisibility(View.VISIBLE);
			}
		}

		setNoteMode(isNoteMode());

		if (mImageView.getScale() > 1.0f) {
			mImageView.resetZoom();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Undone in onDestroy.
		if (MainActivity.getInstance().getCurrentMode() == MainTab.MARKS) {
			MainActivity.getInstance().setFullScreen(true);
		}
		mFullScreen = true;
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		sysPrefs = this.getSharedPreferences("SysParam", MODE_PRIVATE);

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		setContentView(R.layout.picture_view);
		mImageView = (ImageViewTouch) findViewById(R.id.image);
		mImageView.disableKeys();

		mCache = new BitmapCache();
		mImageView.setRecycler(mCache);

		remarkArea = findViewById(R.id.ll_pictureview_remarkarea);
		footArea = findViewById(R.id.ll_pictureview_foot);
		remarkText = (TextView) findViewById(R.id.tv_pictureview_remark);
		dateText = (TextView) findViewById(R.id.tv_pictureview_date);
		positionText = (TextView) findViewById(R.id.tv_pictureview_position);

		// Started on its own (the extended viewer), it uses the toolbar of its layout, not MainActivity's.
		toolbar = getParent() == null ? (PopupToolbar) findViewById(R.id.poptb_pictureview)
				: MainActivity.getInstance().getPopupToolbar();
		toolbar.setListener(new ViewCloseListener(this));
		setNoteMode(isNoteMode());

		missingView = findViewById(R.id.ll_pictureview_missing);

		initLoaders();
		// Stays -1 until slide mode reads the transition preference.
		mTransitionType = -1;
		mInAnimation = new Animation[] {
				AnimationUtils.loadAnimation(this, R.anim.transition_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_in_vertical) };
		mOutAnimation = new Animation[] {
				AnimationUtils.loadAnimation(this, R.anim.transition_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_out_vertical) };
		mSlideViews[0] = (ImageViewTouchBase) findViewById(R.id.image1_slideShow);
		mSlideViews[1] = (ImageViewTouchBase) findViewById(R.id.image2_slideShow);
		for (ImageViewTouchBase view : mSlideViews) {
			view.setVisibility(View.INVISIBLE);
			view.setRecycler(mCache);
		}
		View rootLayout = findViewById(R.id.rootLayout);
		ImageViewTouch imageView = mImageView;
		mNextButton = rootLayout.findViewById(R.id.next_image);
		mPrevButton = rootLayout.findViewById(R.id.prev_image);
		mNextButton.setOnClickListener(this);
		mPrevButton.setOnClickListener(this);

		mZoomButtons = new ZoomButtonsController(imageView);
		// Zoom buttons are not auto-dismissed; showControls, hideControls and the hide task
		// control their visibility.
		mZoomButtons.setAutoDismissed(false);
		mZoomButtons.setZoomSpeed(100);
		mZoomButtons.setOnZoomListener(new ZoomChangeListener(this));

		mainGestureDetector = new GestureDetector(this, new MainGestureListener(this));
		sideGestureDetector = new GestureDetector(this, new PictureGestureListener(this));

		HideOnTouchListener hideControlsListener = new HideOnTouchListener(this);
		// The root listener is passed the hide listener as well as this activity.
		ChainedTouchListener rootTouchListener = new ChainedTouchListener(this, hideControlsListener);

		GestureTouchListener remarkListener = new GestureTouchListener(this);

		mNextButton.setOnTouchListener(hideControlsListener);
		mPrevButton.setOnTouchListener(hideControlsListener);
		rootLayout.setOnTouchListener(rootTouchListener);
		remarkText.setOnTouchListener(remarkListener);
		boolean playSlideShow = false;
		// A restored activity takes the slideshow flag and firstLoad from saved state; a fresh one
		// takes the slideshow flag from the intent extra.
		if (savedInstanceState != null) {
			playSlideShow = savedInstanceState.getBoolean(KEY_SLIDE_SHOW,
					false);
			firstLoad = savedInstanceState.getBoolean(KEY_SHOW_CONTROLS,
					true);
		} else {
			playSlideShow = intent.getBooleanExtra(KEY_SLIDE_SHOW, false);
		}
		if (playSlideShow) {
			setViewMode(VIEW_MODE_SLIDE);
		} else {
			if (mFullScreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			receiver = new PhotoMarkChangedReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("garverix.baidu.intent.action.PHOTO_MARK_CHANGED");
			registerReceiver(receiver, filter);

		}
	}

	@Override
	protected void onDestroy() {
		log("onDestroy");

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (mImageLoader != null) {
			mImageLoader.cancel();
			mImageLoader.release();
			mImageLoader = null;
		}
		mHandler.removeCallbacks(hideTask);
		mHandler.removeMessages(1);
		mHandler = null;
		mModel = null;
		mImageView.reset();
		mCache.clear();
		
		for (ImageViewTouchBase mSlideView : mSlideViews) {
			mSlideView.reset();
		}
		if (mZoomButtons != null) {
			mZoomButtons.setVisible(false);
		}
		mainGestureDetector = null;
		sideGestureDetector = null;

		instance = null;

		MainActivity.getInstance().setFullScreen(false);

		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", mModel.getImageAt(mCurrentPosition).getUri());
		outState.putBoolean(KEY_SLIDE_SHOW, mViewMode == VIEW_MODE_SLIDE);
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	public void onStop() {
		log("onStop");
		super.onStop();
		stopped = true;
	}
}
