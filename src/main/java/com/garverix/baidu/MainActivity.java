package com.garverix.baidu;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garverix.baidu.utils.LogTag;
import com.garverix.baidu.utils.UpgradeService;
import com.garverix.baidu.view.PopupToolbar;
import com.garverix.baidu.view.QuickActionPopup;
import com.views.TabView;
import com.views.TitleBar;

import java.io.File;
import java.util.HashMap;

/**
 * Main screen: hosts the MainTab pages as embedded activities between the title bar and the
 * bottom switcher, with the popup toolbar and a plain ad area. MAP, COMPASS and JOURNEY are the
 * switcher pages and stay alive; MARKS, TRACKS and TRACKINFO are opened from the menus and closed
 * back to the last switcher page.
 */
public class MainActivity extends ActivityGroup {

	/**
	 * Set by the constructor and cleared in onDestroy, so static callers check it for null.
	 */
	private static MainActivity instance = null;

	App app;
	SharedPreferences prefs;
	Handler handler;
	/**
	 * Removed from handler in onDestroy.
	 */
	Runnable adRefreshTask = new MainActivityUpdateTask(this);
	/** Version and download uri offered by the upgrade server. */
	String upgradeVersion;
	String upgradeUri;
	QuickActionPopup markPopup;
	View.OnClickListener markClickListener = new MainMenuClickListener(this);
	PopupToolbar popupToolbar;
	TrackController trackRecorder;

	private TitleBar titleBar;
	private TabView tabView;
	private FrameLayout container;
	private View adArea;
	private MainTab currentMode = null;
	private MainTab baseMode = MainTab.MAP;
	private boolean newTrack = false;
	private boolean fullScreen = false;
	private String photoPath = null;
	/**
	 * Maps each MainTab to the activity class embedded for it.
	 */
	private HashMap pages = new HashMap();
	private BroadcastReceiver mainReceiver = new MainBroadcastReceiver(this);
	private BroadcastReceiver trackReceiver = new TrackBroadcastReceiver();

	public MainActivity() {
		instance = this;
	}

	public static MainActivity getInstance() {
		return instance;
	}

	static void logDebug(String message) {
		App.getInstance().getLogger().logDebug(LogTag.MainActivity, message);
	}

	/**
	 * Does nothing before the layout is set or after onDestroy.
	 */
	public static void hideAD() {
		if (instance != null && instance.adArea != null) {
			instance.adArea.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = App.getInstance();
		app.setRunning(true);
		// Mode 0 keeps the preferences private to the app.
		prefs = getSharedPreferences("SysParam", 0);
		handler = new Handler();
		trackRecorder = app.getTrackRecorder();

		pages.put(MainTab.MAP, TrackMapActivity.class);
		pages.put(MainTab.MARKS, MarkActivity.class);
		pages.put(MainTab.COMPASS, TrackCompassActivity.class);
		pages.put(MainTab.TRACKS, TrackListActivity.class);
		pages.put(MainTab.TRACKINFO, TrackInfoActivity.class);
		pages.put(MainTab.JOURNEY, JourneyActivity.class);

		titleBar = (TitleBar) findViewById(R.id.tb_main_titlebar);
		titleBar.inflateLayout(R.layout.main_titlebar);
		titleBar.setTitleText(R.string.app_name);
		View.OnClickListener titleListener = new TitleBarClickListener(this);
		titleBar.setLeftClickListener(titleListener);
		titleBar.setRightClickListener(titleListener);
		tabView = (TabView) findViewById(R.id.tv_main_switcher);
		popupToolbar = (PopupToolbar) findViewById(R.id.poptb_main);
		popupToolbar.setupView(this, R.layout.main_toolbar);
		popupToolbar.setListener(new MainActivityToolbarStateListener(this));
		container = (FrameLayout) findViewById(R.id.fl_main_container);
		adArea = findViewById(R.id.ll_main_adarea);

		IntentFilter filter = new IntentFilter("garverix.baidu.intent.action.GPS_STATUS_CHANGED");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("intent.extra.outdoortrakcer.baidu.REGISTER_PESPOND");
		filter.addAction("intent.extra.outdoortrakcer.baidu.UPGRADE_CONFIRM");
		// With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
		registerReceiver(mainReceiver, filter, RECEIVER_NOT_EXPORTED);
		// GPS_STATUS_CHANGED goes to both receivers.
		filter = new IntentFilter("garverix.baidu.intent.action.GPS_STATUS_CHANGED");
		filter.addAction("garverix.baidu.intent.action.SATELLITE_CHANGED");
		filter.addAction("garverix.baidu.intent.action.PHOTO_MARK_CHANGED");
		filter.addAction("garverix.baidu.intent.action.WAY_MARK_CHANGED");
		filter.addAction("garverix.baidu.intent.action.MARK_EXTEND_CHANGED");
		filter.addAction("garverix.baidu.intent.action.TRACK_CHANGED");
		filter.addAction("garverix.baidu.intent.action.PICTURE_ROTATED");
		registerReceiver(trackReceiver, filter, RECEIVER_NOT_EXPORTED);

		// A track left unfinished by an earlier run is picked up before the map page loads.
		trackRecorder.restoreUnstoppedTrack();
		// Stopped again in onDestroy, but only when no track is recording.
		GarveRixService.startAction(this, "intent.garverix.baidu.start.gps.monitor");
		startUpgradeService("intent.extra.outdoortrakcer.baidu.REGISTER");

		// currentMode is still null, so this first call also builds the switcher and the toolbar.
		updateView(MainTab.MAP);
		checkGpsEnabled();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mainReceiver);
		unregisterReceiver(trackReceiver);
		handler.removeCallbacks(adRefreshTask);
		// A recording keeps the GPS monitor running after this screen is gone.
		if (!trackRecorder.isRecording()) {
			GarveRixService.startAction(this, "intent.garverix.baidu.stop.gps.monitor");
		}
		app.setRunning(false);
		startUpgradeService("intent.extra.outdoortrakcer.baidu.DESTORY");
		instance = null;
		super.onDestroy();
	}

	private void startUpgradeService(String action) {
		Intent intent = new Intent(action);
		intent.setClass(this, UpgradeService.class);
		startService(intent);
	}

	private static boolean isSwitcherPage(MainTab tab) {
		return tab == MainTab.MAP || tab == MainTab.COMPASS || tab == MainTab.JOURNEY;
	}

	/** The switcher layout and main toolbar are set again whenever a switcher page returns. */
	private void setupMainBars() {
		tabView.setLayout(this, R.layout.main_switcher);
		tabView.setItemBackgrounds(R.id.bt_switcher_compass, R.drawable.switcher_normal, R.drawable.switcher_selected);
		tabView.setItemBackgrounds(R.id.bt_switcher_map, R.drawable.switcher_normal, R.drawable.switcher_selected);
		tabView.setItemBackgrounds(R.id.bt_switcher_journey, R.drawable.switcher_normal, R.drawable.switcher_selected);
		tabView.setTabListener(new ViewSwitcherClickListener(this));
		popupToolbar.replaceContent(this, R.layout.main_toolbar);
		popupToolbar.setButtonListener(R.id.rl_toolbar_mapmode, markClickListener);
		popupToolbar.setButtonListener(R.id.rl_toolbar_lockloc, markClickListener);
		popupToolbar.setButtonListener(R.id.rl_toolbar_setting, markClickListener);
		popupToolbar.setButtonListener(R.id.rl_toolbar_more, markClickListener);
		// The map page may not exist yet, and then the texts stay as the layout has them.
		TrackMapActivity map = TrackMapActivity.getInstance();
		if (map != null) {
			setMapModeText(map.getMapViewControl().isSatelliteMode());
			updateLockLocText(map.getTrackState().isStarted());
		}
	}

	public final MainTab getCurrentMode() {
		return currentMode;
	}

	/**
	 * Shows the page of the tab. A page opened from the menus is destroyed after another page
	 * replaces it; the destroy is posted so that the caller's own code finishes first.
	 */
	public final void updateView(MainTab tab) {
		Class page = (Class) pages.get(tab);
		// Tabs without a page and the tab already shown are ignored.
		if (page == null || tab == currentMode) {
			return;
		}
		closePopupIfShown();
		final MainTab oldMode = currentMode;
		boolean switcherPage = isSwitcherPage(tab);
		if (switcherPage) {
			// The bars are rebuilt only when coming from a menu page or on the first call.
			if (!isSwitcherPage(oldMode)) {
				setupMainBars();
			}
			// Menu pages return to this switcher page.
			baseMode = tab;
		}
		// MARKS keeps the bars, while TRACKS and TRACKINFO hide them.
		titleBar.setVisibility(switcherPage || tab == MainTab.MARKS ? View.VISIBLE : View.GONE);
		tabView.setVisibility(switcherPage || tab == MainTab.MARKS ? View.VISIBLE : View.GONE);
		popupToolbar.setVisibility(switcherPage || tab == MainTab.MARKS ? View.VISIBLE : View.GONE);
		Intent intent = new Intent(this, page);
		// Switcher pages stay alive and are reused with SINGLE_TOP, and menu pages start with
		// CLEAR_TOP.
		intent.addFlags(switcherPage ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (tab == MainTab.TRACKINFO) {
			intent.putExtra("NewTrack", newTrack);
			intent.putExtra("UpdateTrack", !newTrack);
		}
		// Set before the page starts, so getCurrentMode already returns the new tab inside its
		// onCreate.
		currentMode = tab;
		// Only one page's decor view is in the container at a time.
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity(tab.toString(), intent).getDecorView());
		if (switcherPage) {
			tabView.selectTab(tab == MainTab.MAP ? R.id.bt_switcher_map
					: tab == MainTab.COMPASS ? R.id.bt_switcher_compass : R.id.bt_switcher_journey);
			refreshAD();
		} else {
			hideAD();
		}
		// Only menu pages are destroyed, and switcher pages stay alive.
		if (oldMode != null && !isSwitcherPage(oldMode)) {
			handler.post(new Runnable() {
				public void run() {
					// Skipped when the same tab was shown again before the post ran, because
					// destroying it then would remove the shown page.
					if (currentMode != oldMode) {
						getLocalActivityManager().destroyActivity(oldMode.toString(), true);
					}
				}
			});
		}
	}

	/** Opens the track info page for the recording that is being stopped or for the shown track. */
	final void showTrackInfo(boolean stopRecording) {
		// This becomes the NewTrack extra, and its negation becomes UpdateTrack.
		newTrack = stopRecording;
		updateView(MainTab.TRACKINFO);
	}

	/**
	 * Closes the page opened from the menus and returns to the last switcher page; on MARKS the
	 * marks page first steps back through its own sub-pages. A track info page that the track list
	 * opened as its own activity is the current one; it is finished, back to the list.
	 */
	public final void closeCurrentActivity() {
		TrackInfoActivity info = TrackInfoActivity.getInstance();
		// Only on TRACKS, and only while the info page is not already finishing.
		if (currentMode == MainTab.TRACKS && info != null && !info.isFinishing()) {
			info.finish();
			return;
		}
		if (currentMode == MainTab.MARKS && MarkActivity.getInstance() != null
				&& !MarkActivity.getInstance().closeCurrentTab()) {
			return;
		}
		updateView(baseMode);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on a menu page is answered here, after the page's own unsaved-changes check.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isSwitcherPage(currentMode)) {
			// Back is consumed on both down and up, but only the up acts, so one press closes the
			// page once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// On the picture grid, Back first leaves its selection mode.
				if (currentMode == MainTab.MARKS ? !MarkActivity.getInstance().forwardPictureAction(KeyEvent.KEYCODE_BACK)
						&& MarkActivity.getInstance().handleBack()
						: currentMode != MainTab.TRACKINFO || TrackInfoActivity.getInstance().handleBack()) {
					// Closes only when the page's handleBack agrees. TRACKS closes at once.
					updateView(baseMode);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finishFromChild(android.app.Activity child) {
		// A menu page that finishes itself closes back to the switcher page, not the whole screen.
		if (isSwitcherPage(currentMode)) {
			// On a switcher page, a finishing child ends the whole screen as usual.
			super.finishFromChild(child);
		} else {
			closeCurrentActivity();
		}
	}

	public final void showTrackLayer(Location loc) {
		GarveRixService.dispatchLocation(-2, loc, 0f, false);
	}

	public final void showMarkMenu(View anchor) {
		closePopupIfShown();
		// Any open popup is closed first, so only one exists.
		markPopup = new QuickActionPopup(anchor);
		markPopup.setContentLayout(R.layout.mark_toolbar);
		if (TrackMapActivity.getInstance() != null) {
			updateMarkOnOff(TrackMapActivity.getInstance().getTrackState().isSynced());
		}
		markPopup.setChildrenClickListener(markClickListener);
		markPopup.show();
	}

	/** Shows in the mark menu whether the marks are drawn on the map. */
	public final void updateMarkOnOff(boolean on) {
		((ImageView) markPopup.findContentView(R.id.iv_toolbar_markonoff))
				.setBackgroundResource(on ? R.drawable.bubbling_onoff_on : R.drawable.bubbling_onoff_off);
	}

	public final void closePopupIfShown() {
		if (markPopup != null) {
			markPopup.dismiss();
			markPopup = null;
		}
	}

	private void setToolbarText(int viewId, int textId) {
		// A view that is not in the current toolbar content is skipped.
		TextView text = (TextView) popupToolbar.findToolbarView(viewId);
		if (text != null) {
			text.setText(textId);
		}
	}

	public final void setMapModeText(boolean satellite) {
		// The text names the mode to switch to, so satellite mode offers normal.
		setToolbarText(R.id.tv_toolbar_mapmode_text,
				satellite ? R.string.main_toolbar_mapnormal : R.string.main_toolbar_mapsatellite);
	}

	public final void updateLockLocText(boolean locked) {
		// The text names the action, so a locked location offers unlock.
		setToolbarText(R.id.tv_toolbar_lockloc_text,
				locked ? R.string.main_toolbar_unlockloc : R.string.main_toolbar_lockloc);
	}

	public final PopupToolbar getPopupToolbar() {
		return popupToolbar;
	}

	public final TitleBar getTitleBar() {
		return titleBar;
	}

	public final TabView getTabView() {
		return tabView;
	}

	/** The ad area shows only in portrait, outside full screen, when DisplayAD is set and the network is up. */
	public final boolean canShowAD(boolean full, boolean portrait) {
		// DisplayAD defaults to false. The visibility is set here as well as returned.
		boolean show = !full && portrait && prefs.getBoolean("DisplayAD", false)
				&& app.getStorageManager().isAvailable();
		adArea.setVisibility(show ? View.VISIBLE : View.GONE);
		return show;
	}

	public final void refreshAD() {
		// Any orientation other than landscape counts as portrait, including undefined.
		canShowAD(fullScreen, getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
	}

	public final void setFullScreen(boolean full) {
		fullScreen = full;
		if (full) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideAD();
		} else {
			// Leaving full screen does not show the ad again, which needs refreshAD.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Only the switcher hides in full screen, while the title bar and toolbar keep their
		// state.
		tabView.setVisibility(full ? View.GONE : View.VISIBLE);
	}

	/** With the network back, the map looks up the addresses its marks still lack. */
	public final void onNetworkAvailable() {
		// The automatic address lookup is on unless the preference turns it off.
		if (TrackMapActivity.getInstance() != null && PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("pref_mark_atuo_getaddress_key", true)) {
			TrackMapActivity.getInstance().refreshAllMarks(false);
		}
	}

	public final void checkGpsEnabled() {
		if (!app.getLocationHelper().isProviderEnabled()) {
			Toast.makeText(this, R.string.main_gps_disabled, Toast.LENGTH_LONG).show();
		}
	}

	/** Opens the camera; the picture is saved into the recording track's folder. */
	public final void takePhoto() {
		// Photos are taken only while a track is recording.
		if (!trackRecorder.isRecording()) {
			Toast.makeText(this, R.string.main_not_recording, Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(TrackController.getTrackDirectory(trackRecorder.getRecordingTrack()));
		// Creates the track folder if it does not exist yet.
		dir.mkdirs();
		photoPath = new File(dir, App.formatNow("yyyyMMddHHmmss") + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a capture this screen started, and only when the camera reports success.
		if (requestCode == 1 && resultCode == RESULT_OK && photoPath != null) {
			trackRecorder.insertPictureMark(trackRecorder.getBestLocation(), photoPath, "", "");
			// Cleared so that a repeated result adds no second mark.
			photoPath = null;
		}
	}

	/** Asks for the remark of a way mark at the current fix; WayMarkSaveCallback stores it. */
	public final void addWayMark() {
		Location loc = trackRecorder.getBestLocation();
		// Recording is checked before the fix, so the not-recording message comes first.
		if (!trackRecorder.isRecording()) {
			Toast.makeText(this, R.string.main_not_recording, Toast.LENGTH_SHORT).show();
			return;
		}
		if (loc == null) {
			Toast.makeText(this, R.string.main_insertmark_notfix, Toast.LENGTH_SHORT).show();
			return;
		}
		// The tag holds the fix and the time when the dialog opened, not when it is saved.
		HashMap tag = new HashMap();
		tag.put("Location", loc);
		tag.put("Time", App.formatNow("yyyy-MM-dd HH:mm:ss"));
		MarkEditDialog dialog = MarkEditDialog.create(this, "", getString(R.string.main_waymark_hint), tag,
				new WayMarkSaveCallback(this));
		// create may return null, and then nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}
}
