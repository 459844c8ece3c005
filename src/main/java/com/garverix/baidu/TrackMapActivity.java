/*
 * Runs the track map screen on a Baidu MapView. It draws the track line, photo marks, way marks
 * and start, end, pause and resume marks as separate overlays, shows one popup at a time for the
 * selected mark or the current location, and fills a three-slot info panel with track statistics.
 * Marks arrive from a MarkCursorLoader through handleMarkUpdate, addPhotoMark and addWayMark, or
 * from recording through drawMark. Each added mark also gets an IntTriple in markIndexList so
 * navigateMark and refreshFocus can step across all three overlays. TrackState is the shared
 * state: its distance and speed fields hold the latest latitude and longitude, and its uploaded
 * flag is set while a popup is open. onCreate builds the overlays, lists and TrackState that most
 * methods use, and onDestroy sets them to null again.
 */
package com.garverix.baidu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.garverix.baidu.data.IntTriple;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.TrackState;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.map.ClickableOverlay;
import com.garverix.baidu.map.IndexedOverlay;
import com.garverix.baidu.map.LocationOverlay;
import com.garverix.baidu.map.MapType;
import com.garverix.baidu.map.MapViewControl;
import com.garverix.baidu.map.MarkOverlay;
import com.garverix.baidu.map.MarkOverlayItem;
import com.garverix.baidu.map.MarkExtendOverlayItem;
import com.garverix.baidu.map.OfflineDownloadMonitor;
import com.garverix.baidu.map.TrackOverlay;
import com.garverix.baidu.map.TrackerBaseInfo;
import com.garverix.baidu.map.ViewportChecker;
import com.garverix.baidu.map.ZoomControl;
import com.garverix.baidu.orientation.BaseContextView;
import com.garverix.baidu.orientation.BaseValueSelector;
import com.garverix.baidu.utils.AddressResolver;
import com.garverix.baidu.utils.GpsMonitor;
import com.garverix.baidu.utils.LogTag;
import com.dortazo.PointRuleDialog;
import com.dortazo.PointCounter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackMapActivity extends MapActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Set by the constructor and cleared in onDestroy, so getInstance returns null once the
	 * activity is destroyed.
	 */
	private static TrackMapActivity instance = null;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixel offsets passed to MapView.LayoutParams when a mark popup is attached. onCreate sets
	 * them by screen size: layoutOffsetY is -61 on larger screens and -41 on smaller ones.
	 */
	int layoutOffsetY;
	int layoutOffsetX;
	private int spareOffset;
	private int spareThreshold;
	private SimpleDateFormat shortTimeFormat;
	private View addressArea;
	private TextView pointsText;
	/**
	 * Latest fix handed to updateLocation. It is kept so the location popup can be re-anchored at
	 * the same point.
	 */
	double lastLatitude;
	double lastLongitude;
	/**
	 * Offset applied through offsetGeoPoint to the point the map animates to when a mark popup
	 * opens. onCreate and onConfigurationChanged change the Y value by screen size and
	 * orientation.
	 */
	int popupOffsetX = 0;
	int popupOffsetY = -50;
	/**
	 * Same kind of offset as popupOffsetY, but used only by showLocationPopup.
	 */
	private int locationOffsetX = 0;
	private int locationOffsetY = 0;
	/**
	 * Drawable ids in index order: 0 start, 1 photo, 2 way, 3 end, 4 pause. addStartEndMark and
	 * the overlay constructors in onCreate select icons by these indices, so the order must stay
	 * in step with them.
	 */
	private int[] markFlagIds = new int[] { R.drawable.mark_start_flag,
			R.drawable.mark_photo_flag, R.drawable.mark_way_flag,
			R.drawable.mark_end_flag, R.drawable.mark_pause_flag };
	private Bitmap locationBitmap = null;
	private SharedPreferences sysPrefs = null;
	/**
	 * Default zoom, replaced in onCreate by the saved "map_zoom_tool_size". A value of -1 makes
	 * checkZoomChanged read the current level from the map before comparing.
	 */
	private int zoomLevel = 16;
	private Drawable[] markDrawables = null;
	MapView mapView = null;
	/**
	 * The map view's own live overlay list. Overlays later in the list are drawn on top, which
	 * raiseOverlay and focusPoint depend on.
	 */
	List overlays = null;
	private Projection projection = null;
	MapViewControl mapViewControl = null;
	private ViewportChecker viewportChecker = null;
	/**
	 * PhotoMark objects in the same order as the items of photoOverlay, so a position in one list
	 * is the same position in the other. indexOfMark binary-searches this list, so marks must be
	 * added in ascending mark id order.
	 */
	ArrayList photoMarks = null;
	ClickableOverlay photoOverlay = null;
	IndexedOverlay wayOverlay = null;
	MarkOverlay markOverlay = null;
	private TrackController trackController = null;
	private TrackOverlay lineOverlay = null;
	private LocationOverlay locationOverlay = null;
	TrackState trackState = null;
	private MapController mapController = null;
	private TrackerBaseInfo infoPanel = null;
	ZoomControl zoomControl = null;
	MarkCursorLoader photoLoader = null;
	private SharedPreferences prefs = null;
	private LocationDispatcher dispatcher = null;
	private LinearLayout expanderLayout = null;
	View photoPopup = null;
	private ImageView photoView = null;
	private ProgressBar loadingBar = null;
	private TextView photoTimeText = null;
	private TextView photoAddressText = null;
	private SimpleDateFormat dateTimeFormat = null;
	private Bitmap currentPhoto = null;
	private LinearLayout photoEditLayout = null;
	private LinearLayout wayExpanderLayout = null;
	View wayPopup = null;
	private LinearLayout wayEditLayout = null;
	private TextView wayAddressText = null;
	private TextView wayTimeText = null;
	private LinearLayout promatExpanderLayout = null;
	View promatPopup = null;
	private LinearLayout promatEditLayout = null;
	private TextView promatNameText = null;
	private TextView promatTimeText = null;
	private TextView promatAddressText = null;
	View locationPopup = null;
	private TextView locationContentText = null;
	private TextView latitudeText = null;
	private TextView longitudeText = null;
	private TextView altitudeText = null;
	private Button centerButton = null;
	private LinearLayout mapPromptLayout = null;
	/**
	 * One IntTriple per mark shown: first is the mark id, second is the position in that mark's
	 * overlay, third is the mark type. removeIndexEntry binary-searches it by id.
	 */
	ArrayList markIndexList = null;
	/**
	 * Ids of marks whose removal arrived before the mark was drawn. addPhotoMark and addWayMark
	 * consume a matching id and skip that mark. removePendingId binary-searches this list.
	 */
	private ArrayList pendingMarkIds = null;
	GpsMonitor locator = null;
	private boolean destroyed = false;
	private BaseContextView contextView = null;
	private BaseValueSelector indexSelector = null;
	private int orientation = 0;
	private boolean mapStarted = false;
	private BMapManager mapManager = null;
	private OfflineDownloadMonitor offlineMonitor = null;
	/**
	 * True after mapManager.start() succeeds in onResume and false after a successful stop in
	 * onPause. It decides whether animateToPoint animates or jumps.
	 */
	private boolean animateMoves = false;
	private ProgressDialog loadingDialog = null;
	/**
	 * Set the first time a syncing load reaches its last mark while the map page is active, so
	 * that the loader is cancelled only once. refreshFocus clears it.
	 */
	private boolean focusPending = false;
	/**
	 * Target that onRefreshResult moves to. handleMarkUpdate assigns it.
	 */
	private GeoPoint pendingPoint = null;
	private int pendingIndex = 0;
	/**
	 * One listener shared by all three mark overlays.
	 */
	private ItemizedOverlay.OnFocusChangeListener focusListener = new TrackMapFocusListener(
			this);
	private Handler refreshHandler = null;
	private int refreshDelay = 300;
	/**
	 * Posted once from onCreate, refreshDelay milliseconds (300) after creation.
	 */
	private Runnable refreshRunnable = new MapRefreshRunnable(this);
	/**
	 * Guards initMapOnce. onPause sets it to true again, so the next onNewIntent re-runs
	 * initMapActivity.
	 */
	private boolean needsMapInit = true;

	public TrackMapActivity() {
		instance = this;
	}

	/**
	 * 地图缩放控制
	 */
	final void checkZoomChanged() {
		// Runs after every touch release. It acts only when the zoom level differs from the stored
		// one. For example, with stored 16 and a pinch to 17: if no track is shown or recording,
		// the map is cleared when overlays exist; otherwise the point overlay is reloaded for the
		// browsed track, or for the recording track when the two are the same. Then 17 is stored.
		if (mapView != null) {
			if (zoomLevel == -1) {
				zoomLevel = mapView.getZoomLevel();
			}
			if (trackController != null) {
				if (zoomLevel != mapView.getZoomLevel()) {
					if (trackController.getDisplayTrack() == null
							&& trackController.getRecordingTrack() == null) {
						if (overlays.size() > 0) {
							mapViewControl.clearAll();
						}
					} else {
						if (trackController.getDisplayTrack() != trackController
								.getRecordingTrack()) {
							loadMarks(
									trackController.getDisplayTrack()
											.getStartTime(),
									ReadMarkType.READ_MARK_POINT);
						} else {
							loadMarks(trackController.getRecordingTrack()
									.getStartTime(),
									ReadMarkType.READ_MARK_POINT);
						}
					}
					zoomLevel = mapView.getZoomLevel();
				}
			}
		}
	}
	
	/**
	 * 清除轨迹数据
	 */
	private void clearTrackData() {
		// Resets the panel, the compass screen and TrackState, then empties all overlays, the
		// parallel photo list, the index list and the pending ids. These collections have to be
		// emptied together, because positions stored in markIndexList refer to overlay positions.
		// onDestroy calls this before it sets these fields to null.
		if (photoLoader.isFinished()) {
			photoLoader.stop();
		}
		updateInfoValue(-1, null, null);
		if (TrackCompassActivity.getInstance() != null) {
			TrackCompassActivity.getInstance().resetInfoFields();
		}
		if (trackState != null) {
			trackState.reset();
		}
		trackState.setUploaded(false);
		mapViewControl.clearAll();
		clearFocusExcept(3);
		photoOverlay.clearItems();
		markOverlay.clearItems();
		wayOverlay.clearItems();
		mapViewControl.clearOverlays();
		photoMarks.clear();
		markIndexList.clear();
		pendingMarkIds.clear();
		lineOverlay = null;
		mapView.invalidate();
		photoPopup.setVisibility(View.INVISIBLE);
		mapView.removeView(promatPopup);
		logDebug("clear data.");
	}

	/**
	 * 判断GPS定位是否成功
	 */
	private boolean isGpsFixed() {
		// No locator means not fixed.
		return locator != null ? locator.isFixed() : false;
	}

	/**
	 * 移除所有弹出框
	 */
	final void removeAllPopups() {
		// A view that already has a parent cannot be added to the MapView again, so every popup
		// opener calls this before addView.
		mapView.removeView(promatPopup);
		mapView.removeView(wayPopup);
		mapView.removeView(locationPopup);
		mapView.removeView(photoPopup);
	}

	/**
	 * 录制中尚未定位时统计值不可用
	 */
	private boolean isSpeedUnavailable() {
		// True only while recording (not browsing) before the track is ready and before the
		// location helper has a fix. In that case the max, average and altitude statistics show
		// "--".
		return trackController != null
				&& trackController.getMode() != TrackMode.MODE_BROWSE
				&& trackController.isRecording()
				&& !trackController.isTrackReady()
				&& !App.getInstance().getLocationHelper().isFixed();
	}

	private void resetFollowFlag() {
		// Clears the locked flag whenever the map is moved programmatically.
		trackState.setLocked(false);
	}

	/**
	 * 设置地图坐标点
	 * */
	private int focusPoint(double _lat, double _lon, int markType) {
		int re;
		// Extends the track line to a point and returns 0, or returns -1 without drawing. Drawing
		// is skipped only for a type 0 (locating) point that viewportChecker does not report as
		// moved and that is not the stored current position. After drawing, the line overlay is
		// moved to position 0 of the overlay list, so every mark overlay is drawn above it.
		if (markType == 0 && !viewportChecker.isMoved(toGeoPoint(_lat, _lon))
				&& !(trackState.getDistance() == _lat && trackState.getSpeed() == _lon)) {
			re = -1;
		} else {
			lineOverlay = mapViewControl.createPointOverlay(_lat, _lon);
			if (lineOverlay != null
					&& (overlays.size() <= 0 || overlays.get(0) != lineOverlay)) {
				overlays.remove(lineOverlay);
				overlays.add(0, lineOverlay);
			}
			re = 0;
		}
		return re;
	}

	/**
	 * 获取单例
	 */
	public static TrackMapActivity getInstance() {
		// Used by other screens to reach the live map page. It is null before construction and
		// after onDestroy.
		return instance;
	}

	/**
	 * 获取轨迹条目索引
	 */
	private static IntTriple createIndexEntry(MarkInfo mark, int index) {
		// Records the mark's position in its overlay. removeIndexEntry and navigateMark rely on
		// that position matching the overlay's current order.
		IntTriple triple = new IntTriple();
		triple.setFirst(mark.getMarkId());
		triple.setThird(mark.getMarkType());
		triple.setSecond(index);
		return triple;
	}

	/**
	 * 获取Popup框中的地址更新状态文本信息
	 * 状态：0 默认，1 成功，2 失败，3 等待，4 网络异常
	 */
	private String getAddressText(int addressStatus, String address) {
		String curAddressText = null;
		// Any status outside 0 to 4, including the -1 that marks start with, falls back to the
		// default text. Status 1 shows the address stored on the mark.
		switch (addressStatus) {
		case 0:
			curAddressText = getResources().getString(
					R.string.track_popup_get_address_normal);
			break;
		case 1:
			curAddressText = address;
			break;
		case 2:
			curAddressText = getResources().getString(
					R.string.track_popup_get_address_error);
			break;
		case 3:
			curAddressText = getResources().getString(
					R.string.track_popup_get_address_waiting);
			break;
		case 4:
			curAddressText = getResources().getString(
					R.string.track_popup_net_work_excption);
			break;
		default:
			curAddressText = getResources().getString(
					R.string.track_popup_get_address_normal);
			break;
		}
		return curAddressText;
	}

	/**
	 * 更新当前位置图层
	 */
	private void updateLocation(Location location, boolean isGpsPresenter) {
		// The first call creates the location overlay and appends it. Later calls update it in
		// place and refresh the location popup if it is on screen.
		lastLatitude = location.getLatitude();
		lastLongitude = location.getLongitude();
		if (locationOverlay == null) {
			locationOverlay = mapViewControl.updateLocationTracker(
					location, isGpsPresenter);
			locationOverlay.setTapListener(new MapVisibilityCallback(
					this));
			overlays.add(locationOverlay);
		} else {
			mapViewControl.updateLocationTracker(location,
					isGpsPresenter);
			if (locationPopup != null
					&& locationPopup.isShown()
					&& locationPopup.getVisibility() == View.VISIBLE) {
				showLocationPopup(toGeoPoint(lastLatitude,
						lastLongitude), locator.getLocation());
			}
		}
		// While not paused and no popup is open: with the centre flag (alarmed) on, the map
		// re-centres on every fix; otherwise, once started, it re-centres only when the point
		// leaves the viewport.
		if (!trackState.isPaused() && !trackState.isUploaded()) {
			if (trackState.isAlarmed()) {
				animateToPoint(toGeoPoint(lastLatitude, lastLongitude));
			} else if (trackState.isStarted()) {
				ensureVisible(toGeoPoint(lastLatitude, lastLongitude));
			}
		}
	}

	/**
	 * 按下照片时设置颜色滤镜
	 */
	private void updateIconFilter(View _view) {
		// Only the photo thumbnail reacts. When it is not pressed it gets a blue tint at alpha 30
		// of 255; when it is pressed the alpha is 0, which clears the tint.
		if (photoView != null && photoView == _view) {
			if (!photoView.isPressed()) {
				photoView.setColorFilter(Color.argb(30, 0, 0, 255),
						PorterDuff.Mode.SRC_ATOP);
			} else {
				photoView.setColorFilter(Color.argb(0, 0, 0, 255),
						PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * 显示定位Popup框
	 */
	private void showLocationPopup(GeoPoint point, Location location) {
		// With no Location there is nothing to show, so the map only moves to the point.
		if (location == null) {
			animateToPoint(point);
		} else {
			if (locationPopup.getVisibility() != View.VISIBLE) {
				locationPopup.setVisibility(View.VISIBLE);
			}
			// The help toast is shown only while the app's boolean flag for this popup is set.
			// onClick clears it through initBooleanFlag when the centre button is used.
			if (App.getInstance().getBooleanFlag(
					"R.layout.track_location_popup")) {
				Toast.makeText(this,
						R.string.help_map_center_on_off, Toast.LENGTH_LONG)
						.show();
			}
			updateAccuracyText((int) location.getAccuracy());
			latitudeText.setText(TrackInfo.formatLatitude(location
					.getLatitude()));
			longitudeText.setText(TrackInfo.formatLongitude(location
					.getLongitude()));
			altitudeText.setText(getResources().getString(
					R.string.speed_altitude)
					+ " "
					+ TrackInfo.formatMeters(location.getAltitude()));
			removeAllPopups();
			// Gravity 81 is Gravity.BOTTOM | CENTER_HORIZONTAL (80 + 1), so the popup's bottom
			// centre sits 8 pixels above the point.
			mapView.addView(locationPopup, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					point, 0, -8, 81));
			// Opening the location popup drops focus from all three mark overlays and marks a
			// popup as open.
			if (photoOverlay.getFocus() != null) {
				photoOverlay.setFocus(null);
			}
			if (markOverlay.getFocus() != null) {
				markOverlay.setFocusItem(null);
			}
			if (wayOverlay.getFocus() != null) {
				wayOverlay.setFocus(null);
			}
			trackState.setUploaded(true);
			animateToPoint(mapViewControl.offsetGeoPoint(point,
					locationOffsetX, locationOffsetY));
		}
	}

	/**
	 * 将指定的标注图层移到最上层
	 */
	static void raiseOverlay(TrackMapActivity activity, int overlayType) {
		// Removing and re-adding moves the overlay to the end of the list, so it is drawn above
		// the others and takes taps first. Type 0 is photo, 1 is way, 2 is the start/end mark
		// overlay; any other value does nothing.
		switch (overlayType) {
		case 0:
			activity.overlays.remove(activity.photoOverlay);
			activity.overlays.add(activity.photoOverlay);
			break;
		case 1:
			activity.overlays.remove(activity.wayOverlay);
			activity.overlays.add(activity.wayOverlay);
			break;
		case 2:
			activity.overlays.remove(activity.markOverlay);
			activity.overlays.add(activity.markOverlay);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示照片标注Popup框
	 */
	static void openPhotoPopup(TrackMapActivity activity, GeoPoint point) {
		// Requires lastPhotoId to be a valid position in photoMarks. showPhoto or focusPhoto sets
		// it before the overlay opens this popup.
		activity.trackState.setUploaded(true);
		activity.trackState.setLastMarkId(((PhotoMark) activity.photoMarks
				.get(activity.trackState.getLastPhotoId())).getMarkId());
		activity.photoPopup.setVisibility(View.VISIBLE);
		// Drops focus from the way and start/end overlays but keeps the photo focus that triggered
		// the popup.
		activity.clearFocusExcept(0);
		if (activity.photoPopup != null) {
			activity.removeAllPopups();
		}
		activity.mapView.addView(activity.photoPopup, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				point, activity.layoutOffsetX, activity.layoutOffsetY, 81));
		// The map centre is shifted by popupOffset so the popup above the mark stays on screen.
		activity.animateToPoint(activity.mapViewControl.offsetGeoPoint(point,
				activity.popupOffsetX, activity.popupOffsetY));
	}

	static void openLocationPopup(TrackMapActivity activity, GeoPoint point,
			Location location) {
		activity.showLocationPopup(point, location);
	}

	/**
	 * 显示路径标注Popup框
	 */
	static void openWayPopup(TrackMapActivity activity, GeoPoint point,
			MarkOverlayItem item) {
		// Fills the popup text before attaching it, then keeps focus only on the way overlay
		// (clearFocusExcept(1)).
		if (activity.wayPopup.getVisibility() != View.VISIBLE) {
			activity.wayPopup.setVisibility(View.VISIBLE);
		}
		activity.showWayPopup(item);
		activity.removeAllPopups();
		activity.mapView.addView(activity.wayPopup, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				point, activity.layoutOffsetX, activity.layoutOffsetY, 81));
		activity.clearFocusExcept(1);
		activity.animateToPoint(activity.mapViewControl.offsetGeoPoint(point,
				activity.popupOffsetX, activity.popupOffsetY));
	}

	/**
	 * 显示起终点等标注Popup框
	 */
	static void openPromatPopup(TrackMapActivity activity, GeoPoint point,
			MarkExtendOverlayItem item) {
		// Same sequence as openWayPopup for start, end, pause and resume marks, keeping focus only
		// on the start/end mark overlay.
		if (activity.promatPopup.getVisibility() != View.VISIBLE) {
			activity.promatPopup.setVisibility(View.VISIBLE);
		}
		activity.showPromatPopup(item);
		activity.removeAllPopups();
		activity.mapView.addView(activity.promatPopup, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				point, activity.layoutOffsetX, activity.layoutOffsetY, 81));
		activity.clearFocusExcept(2);
		activity.animateToPoint(activity.mapViewControl.offsetGeoPoint(point,
				activity.popupOffsetX, activity.popupOffsetY));
	}

	private void updateInfoPanel(TrackInfo track, boolean showDefaultValue) {
		// Each slot shows the statistic named by its preference key. The defaults are duration on
		// the left, distance in the centre and speed on the right. A slot is left unchanged only
		// when buildInfoValues returns null.
		String[] text = buildInfoValues(prefs.getString(
				"pref_map_left_dialog_key", "DURATION_TIME"), track,
				showDefaultValue);
		if (text != null) {
			infoPanel.setLeftValues(text[0], text[1], text[2]);
		}
		text = buildInfoValues(
				prefs.getString("pref_map_center_dialog_key", "DISTANCE"),
				track, showDefaultValue);
		if (text != null) {
			infoPanel.setCenterValues(text[0], text[1], text[2]);
		}
		text = buildInfoValues(
				prefs.getString("pref_map_right_dialog_key", "SPEED"),
				track, showDefaultValue);
		if (text != null) {
			infoPanel.setRightValues(text[0], text[1], text[2]);
		}
	}

	/**
	 * 更新标注的地址状态，需要时请求地址解析
	 */
	private void refreshMarkAddress(final MarkInfo mark, final int index, boolean isHold) {
		// Works out the mark's class from its type (1, 2, 4 and 5 start/end extend marks, 3 photo,
		// 6 way) before casting, because each class keeps its own address status.
		WayMark curWayMark = null;
		PhotoMark curPhotoMark = null;
		MarkExtend curExtendMark = null;
		// 起点、终点、暂停、继续标注
		boolean isExtendMark = mark.getMarkType() == 1
				|| mark.getMarkType() == 2
				|| mark.getMarkType() == 4
				|| mark.getMarkType() == 5 ? true : false;
		boolean isPhotoMark = mark.getMarkType() == 3 ? true : false;
		boolean isWayMark = mark.getMarkType() == 6 ? true
				: false;
		int addressStatus = -1;
		if (isExtendMark) {
			curExtendMark = (MarkExtend) mark;
		}
		if (isPhotoMark) {
			curPhotoMark = (PhotoMark) mark;
		}
		if (isWayMark) {
			curWayMark = (WayMark) mark;
		}
		// Only statuses that needsAddressFetch accepts go on. A mark already resolved (1), waiting
		// (3) or never set (-1) is left alone.
		if (isExtendMark ? needsAddressFetch(curExtendMark.getAddressStatus())
				: isPhotoMark ? needsAddressFetch(curPhotoMark
						.getAddressStatus()) : (curWayMark == null || needsAddressFetch(
						curWayMark.getAddressStatus()))) {
			if (isExtendMark) {
				addressStatus = getMarkAddressStatus(isHold);
				curExtendMark.setAddressStatus(addressStatus);
				//判断是否为当前被选中的promatPopup
				if(trackState != null && mark.getMarkId() == trackState.getLastMarkId()){
				String addressText = getAddressText(
						curExtendMark.getAddressStatus(),
						curExtendMark.getAddress());
				promatAddressText.setText(addressText);
				}
			} else if (isPhotoMark) {
				addressStatus = getMarkAddressStatus(isHold);
				curPhotoMark.setAddressStatus(addressStatus);
				//判断是否为当前被选中的照片标记
				if(trackState != null && mark.getMarkId() == trackState.getLastMarkId()){
				String addressText = getAddressText(
						curPhotoMark.getAddressStatus(),
						curPhotoMark.getAddress());
				photoAddressText.setText(addressText);
				}
			} else if (isWayMark) {
				addressStatus = getMarkAddressStatus(isHold);
				curWayMark.setAddressStatus(addressStatus);
				if(trackState != null && mark.getMarkId() == trackState.getLastMarkId()){
				String addressText = getAddressText(
						curWayMark.getAddressStatus(),
						curWayMark.getAddress());
				wayAddressText.setText(addressText);
				}
			}
			// Status 0 (auto fetch off) and 4 (storage unavailable) stop here. Otherwise the
			// status is now 3, and the resolver's callback gets the overlay position and the typed
			// mark. Example: a photo mark with status 2 and auto fetch on becomes 3, shows the
			// waiting text, and a request is sent.
			if (addressStatus != 4 && addressStatus != 0) {
				AddressResolver resolver = new AddressResolver();
				resolver.requestAddress(mark.getLatitude(),
						mark.getLongitude(), new MarkAddressCallback(this, index,
								curExtendMark, curPhotoMark, curWayMark,
								resolver));
			}
		}
	}

	/**
	 * 添加起点、终点、暂停和继续标注
	 * */
	private void addStartEndMark(MarkInfo mark, String markTitle, int markDrawable) {
		// The item title is the mark id as text; removeMarkOverlay matches on it. markDrawable
		// indexes markDrawables as laid out in markFlagIds.
		MarkExtend extendMark = MarkExtend.loadOrCreate(mark);
		MarkExtendOverlayItem item = new MarkExtendOverlayItem(toGeoPoint(
				extendMark.getCalibrationLatitude(),
				extendMark.getCalibrationLongitude()), extendMark.getMarkId()
				+ "", markTitle, markOverlay);
		item.setExtendData(extendMark);
		if (markDrawables != null) {
			item.setMarker(MarkOverlay.withBoundCenterBottom(markDrawables[markDrawable]));
		}
		markOverlay.addItem(item);
		markIndexList.add(createIndexEntry(mark, markOverlay.size() - 1));
		// needsAddressFetch rejects status 3. Resetting a stale "waiting" status to 0 lets
		// refreshMarkAddress request the address again.
		if (extendMark.getAddressStatus() == 3) {
			extendMark.setAddressStatus(0);
		}
		refreshMarkAddress(extendMark, markOverlay.size() - 1, false);
	}

	/**
	 * 更新路径标注框内容
	 * */
	private void showWayPopup(MarkOverlayItem item) {
		// lastMarkId identifies the popup that refreshMarkAddress, updateWayMark and
		// onExtendUpdated may refresh. The address line shows the mark's remark, not a resolved
		// address.
		trackState.setUploaded(true);
		trackState.setLastMarkId(item.getWayMark().getMarkId());
		wayTimeText.setText(item.getWayMark().formatMarkTime(
				App.getShortDatePattern() + " HH:mm"));
		setRemarkText(item.getWayMark().getRemark(), wayAddressText);
	}

	/**
	 * 更新标注点框内容
	 * */
	private void showPromatPopup(MarkExtendOverlayItem item) {
		// The mark name comes from the overlay item's snippet, which addStartEndMark sets to the
		// type title.
		trackState.setUploaded(true);
		trackState.setLastMarkId(item.getExtendData().getMarkId());
		promatNameText.setText(item.getSnippet());
		promatTimeText.setText("("
				+ item.getExtendData().formatMarkTime(
						App.getShortDatePattern() + " HH:mm") + ")");
		setRemarkText(item.getExtendData().getRemark(), promatAddressText);
	}

	private void setRemarkText(String remark, TextView textView) {
		// An empty or null remark is replaced with the hint text.
		if (remark == null || remark.equals("")) {
			remark = getResources()
					.getString(R.string.markinfo_remark_hint);
		}
		textView.setText(remark);
	}

	private void loadMarks(String markFile, ReadMarkType mode) {
		// Schedules the load only. Unlike loadMarksAndShow, it sets no loading state and shows no
		// dialog.
		photoLoader.scheduleLoad(markFile, mode);
	}

	/**
	 * 标注加载
	 */
	private void loadMarksAndShow(String markFile, ReadMarkType mode, boolean isSyncing) {
		// Sets loading state that refreshFocus clears again. The progress dialog appears only for
		// full loads (READ_MARK_ALL), not for point-only reloads.
		trackState.setLoading(true);
		photoLoader.setRunning(isSyncing);
		if (mode == ReadMarkType.READ_MARK_ALL) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		}
		photoLoader.scheduleLoad(markFile, mode);
	}

	private void editMarkRemark(String remark, MarkInfo mark) {
		// The dialog is shown only when create returns one; the callback receives the edited
		// remark.
		String hint = getString(R.string.markinfo_remark_hint);
		MarkEditDialog dialog = MarkEditDialog.create(this, remark, hint, mark,
				new MarkEditCallback(this));
		if (dialog != null) {
			dialog.show();
		}
	}

	private String[] buildInfoValues(String key, TrackInfo track,
			boolean showDefaultValue) {
		// Returns a label, a value and a unit for one panel slot, or null for a null key. An
		// unrecognised key gives three empty strings. Labels come from
		// pref_map_show_dialog_choices by fixed position, so that array must keep the order
		// handled below.
		String[] child = null;
		if (key == null) {
			return null;
		}
		child = new String[] { "", "", "" };
		String[] values = getResources().getStringArray(
				R.array.pref_map_show_dialog_choices);
		// Without an explicit track, the statistics come from the displayed track; with neither,
		// the defaults below are used.
		TrackInfo currentTrack = track;
		if (currentTrack == null) {
			currentTrack = trackController.getDisplayTrack();
		}
		if (InfoDisplayType.DURATION_TIME.toString().equals(key)) {
			child[0] = values[0];
			if (currentTrack == null) {
				child[1] = "0:00";
			} else {
				child[1] = currentTrack.formatDuration();
			}
		} else if (InfoDisplayType.MOVE_TIME.toString().equals(key)) {
			child[0] = values[1];
			if (currentTrack == null) {
				child[1] = "0:00";
			} else {
				child[1] = currentTrack.formatMovingTime();
			}
		} else if (InfoDisplayType.DISTANCE.toString().equals(key)) {
			child[0] = values[2];
			if (currentTrack == null) {
				child[1] = "0.00";
			} else {
				// The formatted text is split at its first space. For example, "12.34 km" becomes
				// value "12.34" and unit " km" (with its leading space). This branch and SPEED
				// split unconditionally, so they rely on the formatter always producing a space.
				child[1] = currentTrack.getDistanceText();
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		} else if (InfoDisplayType.SPEED.toString().equals(key)) {
			child[0] = values[3];
			// Speed is the live GPS speed, not a track statistic. It shows "--" without a
			// location, when defaults are requested (no fix), or when the fix carries no speed.
			if (locator.getLocation() == null || showDefaultValue || !locator.hasSpeed()) {
				child[1] = "--";
			} else {
				child[1] = TrackInfo.formatSpeed(locator.getLocation().getSpeed());
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		} else if (InfoDisplayType.MAX_SPEED.toString().equals(key)) {
			child[0] = values[4];
			if (currentTrack == null || isSpeedUnavailable()) {
				child[1] = "--";
			} else {
				child[1] = currentTrack.getMaxSpeedText();
				if (!child[1].equals("--")) {
					child[2] = child[1].substring(child[1].indexOf(' '),
							child[1].length());
					child[1] = child[1].substring(0, child[1].indexOf(' '));
				}
			}
		} else if (InfoDisplayType.AVE_SPEED.toString().equals(key)) {
			child[0] = values[5];
			if (currentTrack == null || isSpeedUnavailable()) {
				child[1] = "--";
			} else {
				// While recording, the average speed comes from the controller; when browsing,
				// from the stored track.
				if (trackController.getMode() != TrackMode.MODE_BROWSE) {
					child[1] = trackController.getAverageSpeedText();
				} else {
					child[1] = currentTrack.getAverageSpeedText();
				}
				if (!child[1].equals("--")) {
					child[2] = child[1].substring(child[1].indexOf(' '),
							child[1].length());
					child[1] = child[1].substring(0, child[1].indexOf(' '));
				}
			}
		} else if (InfoDisplayType.AVE_MOVING_SPEED.toString().equals(key)) {
			child[0] = values[6];
			// A track with zero moving time shows "--" instead of a moving average.
			if (currentTrack == null || isSpeedUnavailable()
					|| currentTrack.getMovingTime() == 0L) {
				child[1] = "--";
			} else {
				child[1] = currentTrack.getMovingAverageSpeedText();
			}
			if (!child[1].equals("--")) {
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		} else if (InfoDisplayType.ALTITUDE.toString().equals(key)) {
			child[0] = values[7];
			// Current altitude also comes from the live location, like speed.
			if (locator.getLocation() == null || showDefaultValue) {
				child[1] = "--";
			} else {
				child[1] = TrackInfo
						.formatMeters(locator.getLocation().getAltitude());
			}
			if (!child[1].equals("--")) {
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		} else if (InfoDisplayType.MAX_ALTITUDE.toString().equals(key)) {
			child[0] = values[8];
			if (currentTrack == null || isSpeedUnavailable()) {
				child[1] = "--";
			} else {
				child[1] = currentTrack.getMaxAltitudeText();
			}
			if (!child[1].equals("--")) {
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		} else if (InfoDisplayType.MIN_ALTITUDE.toString().equals(key)) {
			child[0] = values[9];
			if (currentTrack == null || isSpeedUnavailable()) {
				child[1] = "--";
			} else {
				child[1] = currentTrack.getMinAltitudeText();
			}
			if (!child[1].equals("--")) {
				child[2] = child[1].substring(child[1].indexOf(' '),
						child[1].length());
				child[1] = child[1].substring(0, child[1].indexOf(' '));
			}
		}
		return child;
	}

	/*将浮点经纬度转为微度整数坐标*/
	static GeoPoint toGeoPoint(double lati, double longi) {
		// Baidu GeoPoint takes integer microdegrees. For example, 39.9 becomes 39900000; the cast
		// truncates toward zero.
		return new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6));
	}

	/**
	 * 显示文字说明
	 */
	private void showMarkInfo(View expander) {
		// The listener receives the tapped expander view.
		MarkInfoActivity.start(this, new TrackExpanderListener(this,
				expander));
	}

	private void ensureVisible(GeoPoint point) {
		// Re-centres only when the point is off screen, so the map does not jump while the track
		// stays visible.
		if (point != null && !viewportChecker.isPointVisible(point)) {
			centerOnPoint(point);
		}
	}

	private void animateToPoint(GeoPoint point) {
		// Jumps instead of animating while the map manager is not started, then clears the locked
		// flag, as centerOnPoint does.
		if (point != null) {
			if (animateMoves) {
				mapController.animateTo(point);
			} else {
				mapController.setCenter(point);
			}
			resetFollowFlag();
		}
	}

	private boolean isRecentTime(String time) {
		long timeStamp = 0L;
		// True when the time is at most 2000 ms before now. A future time or an unparsable string
		// also gives true, because the difference is negative or stays 0.
		try {
			timeStamp = System.currentTimeMillis()
					- dateTimeFormat.parse(time).getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return timeStamp <= 2000L;
	}

	/**
	 * 选中索引列表中对应标注的条目
	 */
	static void selectMarkIndex(TrackMapActivity activity, int markId) {
		// Stores the position in markIndexList (not the mark id) as lastWayMarkId, which
		// navigateMark and refreshFocus step from. The scan is linear; if an id appears twice, the
		// last match wins.
		int size = activity.markIndexList.size();
		for (int i = 0; i < size; i++) {
			if (markId == ((IntTriple) activity.markIndexList.get(i)).getFirst()) {
				activity.trackState.setLastWayMarkId(i);
			}
		}
	}

	static void debugLog(String info) {
		logDebug(info);
	}

	/**
	 * 居中地图锁定该点
	 */
	private void centerOnPoint(GeoPoint point) {
		if (point != null) {
			mapController.setCenter(point);
			resetFollowFlag();
		}
	}

	/**
	 * 日志输出调试程序
	 */
	private static void logDebug(String info) {
		App.getInstance().getLogger()
				.debug(LogTag.TrackMapActivity, info);
	}

	/**
	 * 从标注索引列表中删除数据
	 */
	private int removeIndexEntry(int markId) {
		// Binary search by mark id, so markIndexList must be in ascending id order across all
		// types. The midpoint is parsed as (begin + end) >> 1; for example, begin 0 and end 5 give
		// 2. The loop stops on a match or when begin passes end.
		int total = markIndexList.size();
		int index;
		if (markIndexList != null) {
			int end = markIndexList.size() - 1;
			int begin = 0;
			while (true) {
				index = begin + end >> 1;
				if (((IntTriple) markIndexList.get(index)).getFirst() == markId
						|| begin > end) {
					break;
				}
				if (((IntTriple) markIndexList.get(index)).getFirst() > markId) {
					end = index - 1;
					continue;
				}
				begin = index + 1;
			}
		} else {
			index = -1;
		}
		if (index < 0) {
			return -1;
		}
		// After removal, entries of the same type that pointed past the removed overlay position
		// shift down by one, matching the overlay's own shift. For example, photo positions 0, 1
		// and 2 become 0 and 1 when position 1 is removed.
		if (markId == ((IntTriple) markIndexList.get(index)).getFirst()) {
			int curType = ((IntTriple) markIndexList.get(index)).getThird();
			int curIndex = ((IntTriple) markIndexList.get(index)).getSecond();
			markIndexList.remove(index);
			for (int i = 0; i < total - 1; i++) {
				if (((IntTriple) markIndexList.get(i)).getThird() == curType) {
					int reIndex = ((IntTriple) markIndexList.get(i))
							.getSecond();
					if (reIndex > curIndex) {
						((IntTriple) markIndexList.get(i)).setSecond(reIndex - 1);
					}
				}
			}
			return 0;
		}
		return -1;
	}

	/**
	 * 信息输出
	 */
	private static void logInfo(String info) {
		App.getInstance().getLogger().info(LogTag.TrackMapActivity, info);
	}

	/**
	 * 按标注类型添加标注图层
	 * 类型：0 定位，1 起点，2 终点，3 照片，4 暂停，5 继续，6 路径
	 */
	private void drawMarkOverlay(MarkInfo mark) {
		// Adds the overlay that matches the mark type and records start and end data in
		// trackState.
		String markTitle = "";
		switch (mark.getMarkType()) {
		case 0:
			// For a locating point that was not drawn, the needs-save flag is cleared.
			if (focusPoint(
					mark.getCalibrationLatitude(),
					mark.getCalibrationLongitude(),
					mark.getMarkType()) < 0) {
				trackState.setNeedsSave(false);
			}
			break;
		case 1:
			// A start mark makes the mark navigation controls visible.
			zoomControl.setMarkLayoutVisible(true);
			markTitle = getResources().getString(R.string.track_trakc_start);
			addStartEndMark(mark, markTitle, 0);
			focusPoint(mark.getCalibrationLatitude(), mark.getCalibrationLongitude(), mark.getMarkType());
			// The start mark's coordinates are kept in trackState's altitude and bearing fields;
			// browseTrack reads them back in the same pairing to animate to the start.
			trackState.setAltitude(mark.getCalibrationLatitude());
			trackState.setBearing(mark.getCalibrationLongitude());
			trackState.setStartTime(mark
					.formatMarkTime(App.getShortDatePattern()
							+ " HH:mm"));
			break;
		case 2:
			markTitle = getResources().getString(R.string.track_trakc_end);
			addStartEndMark(mark, markTitle, 3);
			// The end mark's coordinates go into the longitude and latitude fields, and browseTrack
			// prefers a stored end over the start.
			trackState.setLongitude(mark.getCalibrationLatitude());
			trackState.setLatitude(mark.getCalibrationLongitude());
			focusPoint(mark.getCalibrationLatitude(),
					mark.getCalibrationLongitude(), mark.getMarkType());
			trackState.setEndTime(mark.formatMarkTime(App.getShortDatePattern()
					+ " HH:mm"));
			// During recording the end mark only logs the fix state; when browsing, the map also
			// scrolls to the end if it is off screen.
			if (trackController.getMode() == TrackMode.MODE_RECORDING) {
				logInfo("drawMarkInfoStatus GPSFixed=" + isGpsFixed());
			} else {
				ensureVisible(toGeoPoint(mark.getCalibrationLatitude(),
						mark.getCalibrationLongitude()));
			}
			break;
		case 3:
			addPhotoMark((PhotoMark) mark);
			break;
		case 4:
			markTitle = getResources().getString(
					R.string.tracklist_export_pausemark);
			addStartEndMark(mark, markTitle, 4);
			// A pause mark extends the line to its point, then clears focus and calls focusPoint
			// with 0,0, the same pair handleMarkUpdate sends for pause marks.
			focusPoint(
					mark.getCalibrationLatitude(),
					mark.getCalibrationLongitude(),
					mark.getMarkType());
			mapViewControl.clearFocus();
			focusPoint(0.0, 0.0, mark.getMarkType());
			break;
		case 5:
			markTitle = getResources().getString(
					R.string.tracklist_export_resumemark);
			addStartEndMark(mark, markTitle, 0);
			focusPoint(
					mark.getCalibrationLatitude(),
					mark.getCalibrationLongitude(),
					mark.getMarkType());
			break;
		case 6:
			addWayMark((WayMark) mark);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户提示可见性
	 */
	private void setPromptVisible(boolean visible) {
		// Hiding is always allowed; showing happens only in recording mode. The visibility changes
		// only when it differs from the requested state, so repeated calls do nothing.
		if ((trackController.getMode() == TrackMode.MODE_RECORDING || !visible)
				&& (mapPromptLayout.getVisibility() == View.VISIBLE && !visible
						|| mapPromptLayout.getVisibility() != View.VISIBLE && visible)) {
			mapPromptLayout.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	/**
	 * 移除待处理标注点
	 */
	private boolean removePendingId(int markId) {
		// Binary search for the id, so it assumes pendingMarkIds is in ascending order. A match is
		// consumed, so each pending removal cancels at most one later add.
		if (pendingMarkIds != null) {
			int end = pendingMarkIds.size() - 1;
			if (end >= 0) {
				int begin = 0;
				while (true) {
					if (begin > end) {
						return false;
					}
					int index = begin + end >> 1;
					if (((Integer) pendingMarkIds.get(index)).intValue() == markId) {
						pendingMarkIds.remove(index);
						return true;
					}
					if (((Integer) pendingMarkIds.get(index)).intValue() > markId) {
						end = index - 1;
						continue;
					}
					begin = index + 1;
				}
			}
		}
		return false;
	}

	/**
	 * 获取标注地址状态
	 */
	private int getMarkAddressStatus(boolean isHold) {
		// Returns 0 when automatic lookup is off in preferences and the caller is not forcing it
		// (isHold). Otherwise it returns 4 when the storage manager is unavailable and 3 (waiting)
		// when it is available.
		if (!prefs.getBoolean("pref_mark_atuo_getaddress_key", true)
				&& !isHold) {
			return 0;
		}
		return !App.getInstance().getStorageManager().isAvailable() ? 4 : 3;
	}

	private static boolean needsAddressFetch(int status) {
		// True for 0, 2, 4 and any value other than 1, 3 and -1.
		return status != 1 && status != 3 && status != -1;
	}

	/**
	 * 清除其它图层的焦点：0 照片，1 路径，2 标注点，3 全部
	 */
	private void clearFocusExcept(int focus) {
		// The start/end mark overlay uses setFocusItem, while the photo and way overlays use
		// setFocus. Values outside 0 to 3 change nothing.
		switch (focus) {
		case 0:
			if (wayOverlay.getFocus() != null) {
				wayOverlay.setFocus(null);
			}
			if (markOverlay.getFocus() != null) {
				markOverlay.setFocusItem(null);
			}
			break;
		case 1:
			if (photoOverlay.getFocus() != null) {
				photoOverlay.setFocus(null);
			}
			if (markOverlay.getFocus() != null) {
				markOverlay.setFocusItem(null);
			}
			break;
		case 2:
			if (photoOverlay.getFocus() != null) {
				photoOverlay.setFocus(null);
			}
			if (wayOverlay.getFocus() != null) {
				wayOverlay.setFocus(null);
			}
			break;
		case 3:
			if (photoOverlay.getFocus() != null) {
				photoOverlay.setFocus(null);
			}
			if (wayOverlay.getFocus() != null) {
				wayOverlay.setFocus(null);
			}
			if (markOverlay.getFocus() != null) {
				markOverlay.setFocusItem(null);
			}
			break;
		default:
			break;
		}
	}

	private void setCenterButtonState(boolean state) {
		// Stores the state in the alarmed flag, which makes updateLocation follow every fix.
		// onStop persists it as "location_center_on_off".
		trackState.setAlarmed(state);
		if (!state) {
			centerButton.setBackgroundResource(R.drawable.btn_location_cnter_on);
		} else {
			centerButton.setBackgroundResource(R.drawable.btn_location_cnter_off);
		}
	}

	/**
	 * 更新精度Text
	 */
	private void updateAccuracyText(int accuracy) {
		TextView contentText;
		String text;
		// Three outcomes: GPS provider off, fixed (showing accuracy in metres between two resource
		// strings), or still waiting for a fix.
		if (locator != null && !locator.isProviderEnabled()) {
			contentText = locationContentText;
			text = "(" + getResources().getString(R.string.track_gps_exit) + ")";
		} else {
			contentText = locationContentText;
			if (isGpsFixed()) {
				text = getResources()
						.getString(R.string.track_location_popup_accrute)
						+ accuracy
						+ getResources().getString(
								R.string.track_location_popup_accrutea_unit);
			} else {
				text = "(" + getResources().getString(R.string.track_gps_waiting) + ")";
			}
		}
		contentText.setText(text);
	}

	/**
	 * 显示指定位置的照片标注信息
	 */
	final int showPhoto(int index) {
		int re = 0;
		// An out-of-range index returns -1 and leaves the popup unchanged.
		if (index < 0 || index >= photoMarks.size() || photoMarks.size() <= 0) {
			logDebug("result position=" + index + " markList.size = "
					+ photoMarks.size());
			re = -1;
		} else {
			if (currentPhoto != null && currentPhoto.isRecycled()) {
				currentPhoto.recycle();
			}
			currentPhoto = null;
			// The bitmap arrives later through setPhotoBitmap. The flag tells the loader whether
			// the photo was taken within the last two seconds.
			photoLoader.loadMarkInfo(
					((PhotoMark) photoMarks.get(index)).getPhotoPath(),
					isRecentTime(((PhotoMark) photoMarks.get(index)).formatMarkTime(App.getDateTimePattern())));
			// Records both the list position and the mark id; openPhotoPopup and the edit button
			// read them back.
			trackState.setLastPhotoId(index);
			trackState.setLastMarkId(((PhotoMark) photoMarks
					.get(index)).getMarkId());
			photoTimeText.setText(((PhotoMark) photoMarks
					.get(index)).formatMarkTime(App.getShortDatePattern()
					+ " HH:mm"));
			setRemarkText(
					((PhotoMark) photoMarks.get(index)).getRemark(),
					photoAddressText);
		}
		return re;
	}

	public static boolean isMapPageActive() {
		// True only when the main screen shows the map tab and no picture viewer is open.
		return MainActivity.getInstance() != null
				&& MainActivity.getInstance().getCurrentMode() == MainTab.MAP
				&& PictureViewActivity.getInstance() == null;
	}

	private void initBaiduManager() {
		// Creates the offline monitor once and scans immediately; later calls do nothing while it
		// exists.
		if (offlineMonitor == null) {
			offlineMonitor = mapViewControl
					.createBaiduController(this, mapManager);
			offlineMonitor.scan();
		}
	}

	/**
	 * 加载标注图标
	 * */
	private void loadMarkDrawables() {
		// Fills markDrawables in markFlagIds order. onCreate must call this before building the
		// three overlays, which take icons 0 to 2.
		int count = markFlagIds.length;
		markDrawables = new Drawable[count];
		for (int i = 0; i < count; i++) {
			markDrawables[i] = getResources().getDrawable(markFlagIds[i]);
		}
		locationBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.mylocation);
	}

	/**
	 * 更新标注
	 * */
	public final int handleMarkUpdate(int offset, MarkInfo mark, boolean isSyncing,
			int i, int count) {
		// Returns a delay code that the loader uses and later hands to onRefreshResult: -1 with no
		// displayed track, 0 or 1 by zoom, 500 to animate to pendingPoint, 350 or 300 to jump
		// there.
		int delay = 0;
		if (trackController.getDisplayTrack() == null) {
			delay = -1;
		} else if (isSyncing) {
			if (i >= count && isMapPageActive()) {
				// Because && short-circuits, pendingPoint is assigned only when no popup is open
				// and the loader is running. If that point is then off screen, the result is 500.
				if (!trackState.isUploaded()
						&& photoLoader.isRunning()
						&& !viewportChecker.isPointVisible(
								pendingPoint = toGeoPoint(
										mark.getCalibrationLatitude(),
										mark.getCalibrationLongitude()))) {
					trackState.setNeedsSave(true);
					delay = 500;
				} else {
					delay = mapView.getZoomLevel() > 15 ? 1 : 0;
				}
				// The first time the end is reached, the code overrides the delay to 350 and
				// cancels the loader; later calls keep the earlier value. A count of 0 or less
				// forces 300. Example: count 10, i 10, first time gives 350, so onRefreshResult
				// centres on pendingPoint.
				if (!focusPending) {
					delay = 350;
					MarkCursorLoader loader = photoLoader;
					focusPending = true;
					loader.setCancelled(true);
				}
				if (i <= 0) {
					photoLoader.setCancelled(true);
					delay = 300;
				}
			} else if (!isMapPageActive()) {
				focusPending = false;
			}
			// offset 0, or a mark already on the map, only extends the track line; any other
			// offset draws the full mark overlay.
			if (offset == 0 || indexOfMark(mark) >= 0) {
				focusPoint(mark.getCalibrationLatitude(),
						mark.getCalibrationLongitude(), mark.getMarkType());
			} else {
				drawMarkOverlay(mark);
			}
		} else {
			// Simplifies to: type 6 never extends the line, other types except photos always do,
			// and photos do only when the track's soft code is below 2.
			if (mark.getMarkType() != 3 && mark.getMarkType() != 6
					|| (mark.getMarkType() == 3 || mark.getMarkType() != 6)
					&& trackController.getDisplayTrack().getSoftCode() < 2) {
				focusPoint(mark.getCalibrationLatitude(),
						mark.getCalibrationLongitude(), mark.getMarkType());
			}
			if (mark.getMarkType() == 4) {
				focusPoint(0.0, 0.0, mark.getMarkType());
				mapViewControl.clearFocus();
			}
			delay = 0;
		}
		return delay;
	}

	/**
	 * Replaces the data behind an existing start/end mark item and refreshes its popup if that
	 * mark is selected. Returns 0, or -1 when the mark is null or not found.
	 */
	public final int onExtendUpdated(MarkExtend mark) {
		int result = -1;
		if (mark != null) {
			int markIndex = indexOfMark(mark);
			if (markIndex >= 0) {
				((MarkExtendOverlayItem) markOverlay
						.getItem(markIndex)).setExtendData(mark);
				if (mark.getMarkId() == trackState.getLastMarkId()) {
					showPromatPopup((MarkExtendOverlayItem) markOverlay
							.getItem(markIndex));
				}
				result = 0;
			}
		}
		return result;
	}

	public final int onPhotoRemoved(PhotoMark mark) {
		int index = indexOfMark(mark);
		// The photo is removed from the parallel list and from the overlay at the same position,
		// which keeps the two aligned. If it is not drawn yet, its id is queued so the later add
		// is dropped.
		if (index >= 0
				&& ((PhotoMark) photoMarks.get(index)).getMarkId() == mark
						.getMarkId()) {
			photoMarks.remove(index);
			photoOverlay.removeItem(index);
			// If the removed photo's popup was open, it is hidden and all focus and selection
			// state is reset.
			if (mark.getMarkId() == trackState.getLastMarkId()) {
				photoPopup.setVisibility(View.GONE);
				trackState.setUploaded(false);
				photoOverlay.setLastFocusedIndex(-1);
				photoOverlay.setFocus(null);
				trackState.setLastMarkId(-1);
			}
			mapView.invalidate();
			removeIndexEntry(mark.getMarkId());
			return 0;
		}
		pendingMarkIds.add(Integer.valueOf(mark.getMarkId()));
		return -1;
	}

	public final int onWayMarkRemoved(WayMark mark) {
		// Same removal flow as onPhotoRemoved, for way marks; way marks are kept only in the
		// overlay.
		int index = indexOfMark(mark);
		int mode = 0;
		if (index >= 0) {//mode==0删除标注成功，mode==-1不成功
			wayOverlay.removeItem(index);
			if (mark.getMarkId() == trackState.getLastMarkId()) {
				wayPopup.setVisibility(View.GONE);
				trackState.setUploaded(false);
				wayOverlay.setLastFocusedIndex(-1);
				wayOverlay.setFocus(null);
				trackState.setLastMarkId(-1);
			}
			mapView.invalidate();
			removeIndexEntry(mark.getMarkId());
			mode = 0;
		} else {
			pendingMarkIds.add(Integer.valueOf(mark.getMarkId()));
			mode = -1;
		}

		return mode;
	}

	/**
	 * Steps through markIndexList with wrap-around and returns the focused mark, or null when
	 * nothing changed. With 4 entries, position 3 plus 1 wraps to 0, and position 0 minus 1 wraps
	 * to 3. The marks must be shown (synced), otherwise a toast is shown.
	 */
	public final MarkInfo navigateMark(int offset) {
		MarkInfo marker = null;
		if (markIndexList == null || markIndexList.size() <= 0
				|| !trackState.isSynced()) {
			Toast.makeText(this, R.string.track_next_mark, Toast.LENGTH_SHORT)
					.show();
		} else {
			int index = trackState.getLastWayMarkId() + offset;
			if (index < 0) {
				index = markIndexList.size() - 1;
			} else if (index >= markIndexList.size()) {
				index = 0;
			}
			trackState.setLastWayMarkId(index);
			switch (((IntTriple) markIndexList.get(index)).getThird()) {
			case 3:
				// showPhoto runs inside the condition, so only after both range checks pass. Its
				// -1 also leaves the marker null.
				if (((IntTriple) markIndexList.get(index)).getSecond() < 0
						|| ((IntTriple) markIndexList.get(index)).getSecond() >= photoOverlay
								.size()
						|| showPhoto(((IntTriple) markIndexList
								.get(index)).getSecond()) < 0) {
				} else {

					if (photoOverlay.getFocus() != null) {
						photoOverlay.setFocus(null);
					}
					photoOverlay.setFocus(photoOverlay.getItem(((IntTriple) markIndexList
							.get(index)).getSecond()));
					marker = (MarkInfo) photoMarks.get(((IntTriple) markIndexList
							.get(index)).getSecond());
				}
				break;
			case 6:
				if (((IntTriple) markIndexList.get(index)).getSecond() < 0
						|| ((IntTriple) markIndexList.get(index)).getSecond() >= wayOverlay
								.size()) {
				} else {
					if (wayOverlay.getFocus() != null) {
						wayOverlay.setFocus(null);
					}
					wayOverlay
							.setFocus((MarkOverlayItem) wayOverlay
									.getItem(((IntTriple) markIndexList
											.get(index)).getSecond()));
					wayOverlay.setSelectedIndex(((IntTriple) markIndexList
							.get(index)).getSecond());
					marker = ((MarkOverlayItem) wayOverlay
							.getItem(((IntTriple) markIndexList.get(index))
									.getSecond())).getWayMark();
				}
				break;
			default:
				if (((IntTriple) markIndexList.get(index)).getSecond() < 0
						|| ((IntTriple) markIndexList.get(index)).getSecond() >= markOverlay
								.size()) {
				} else {
					if (markOverlay.getFocus() != null) {
						markOverlay.setFocusItem(null);
					}
					markOverlay
							.setFocusItem((MarkExtendOverlayItem) markOverlay
									.getItem(((IntTriple) markIndexList
											.get(index)).getSecond()));
					markOverlay.setFocusIndex(((IntTriple) markIndexList
							.get(index)).getSecond());
					marker = ((MarkExtendOverlayItem) markOverlay
							.getItem(((IntTriple) markIndexList.get(index))
									.getSecond())).getExtendData();
				}
				break;
			}
		}
		return marker;
	}

	/**
	 * infoType 0, 1 or 2 selects the left, centre or right slot; any other value refreshes all
	 * three. With a key, that statistic is shown with defaults while there is no fix; otherwise
	 * the slot's preference key is used.
	 */
	public final void updateInfoValue(int infoType, String infoKey,
			TrackInfo info) {
		String[] text = null;
		String[] text2 = null;
		String[] text3 = null;
		switch (infoType) {
		case 0:
			if (infoKey != null) {
				text = buildInfoValues(infoKey, info, !isGpsFixed());
				if (text != null) {
					infoPanel.setLeftValues(text[0], text[1], text[2]);
					break;
				}
			}
			// The left and centre fallbacks always request real values (false), while the right
			// fallback uses defaults until a fix exists.
			text = buildInfoValues(
					prefs.getString("pref_map_left_dialog_key",
							"DURATION_TIME"), info, false);
			if (text != null)
				infoPanel.setLeftValues(text[0], text[1], text[2]);
			break;
		case 1:
			if (infoKey != null) {
				text2 = buildInfoValues(infoKey, info, !isGpsFixed());
				if (text2 != null) {
					infoPanel.setCenterValues(text2[0], text2[1], text2[2]);
					break;
				}
			}
			text2 = buildInfoValues(
					prefs.getString("pref_map_center_dialog_key",
							"DISTANCE"), info, false);
			if (text2 != null)
				infoPanel.setCenterValues(text2[0], text2[1], text2[2]);
			break;
		case 2:
			if (infoKey != null) {
				text3 = buildInfoValues(infoKey, info,
						!isGpsFixed());
				if (text3 != null) {
					infoPanel.setRightValues(text3[0], text3[1], text3[2]);
					break;
				}
			}

			text3 = buildInfoValues(
					prefs.getString("pref_map_right_dialog_key",
							"SPEED"), info, !isGpsFixed());
			if (text3 != null)
				infoPanel.setRightValues(text3[0], text3[1], text3[2]);
			break;
		default:
			updateInfoPanel(info, !isGpsFixed());
			break;
		}
	}

	/**
	 * Called with the loaded photo; the spinner stays visible while waiting is true.
	 */
	public final void setPhotoBitmap(Bitmap bitmap, boolean waiting) {
		currentPhoto = bitmap;
		loadingBar.setVisibility(waiting ? View.VISIBLE : View.INVISIBLE);
		photoView.setImageBitmap(bitmap);
	}

	/**
	 * Stores the fix in the distance (latitude) and speed (longitude) fields. The following steps
	 * read the position from there.
	 */
	public final void onLocationChanged(Location loc, int event, boolean accurateFlag) {
		if (loc != null && trackState != null) {
			trackState.setDistance(loc.getLatitude());
			trackState.setSpeed(loc.getLongitude());
			// Only an accurate fix during unpaused recording extends the line, and only for event
			// 0 or 3.
			if (trackController.getMode() == TrackMode.MODE_RECORDING
					&& accurateFlag) {
				setPromptVisible(false);
				if (!trackState.isPaused()) {
					double distance = trackState
							.getDistance();
					double speed = trackState
							.getSpeed();
					switch (event) {
					case 0:
						focusPoint(distance, speed, event);
						break;
					case 3:
						focusPoint(distance, speed, event);
						break;
					default:
						break;
					}
					mapView.invalidate();
				}
			}
			updateLocation(loc, isGpsFixed());
			// Event -2, sent by onCreate and onTrackExit, or the enabled flag that beginTracking
			// sets, forces one re-centre. The flag is then cleared, so later fixes do not
			// re-centre.
			if (event == -2
					|| trackState.isEnabled()) {
				trackState.setEnabled(false);
				centerOnPoint(toGeoPoint(trackState.getDistance(),
						trackState.getSpeed()));
			}
			mapView.invalidate();
		}
	}

	/**
	 * 以该点进行居中
	 * */
	public final void centerMap(GeoPoint point) {
		this.mapController.setCenter(point);
	}

	/**
	 * Re-opening the displayed track only moves the map: to the stored end point if it is
	 * non-zero, otherwise to the stored start point. Any other track clears everything and reloads
	 * all marks with syncing on.
	 */
	public final void browseTrack(TrackInfo track) {
		if (track != null) {
			if (trackController.getDisplayTrack() != null
					&& track.getStartTime().equals(
							trackController.getDisplayTrack()
									.getStartTime())) {
				if (trackState.getLongitude() == 0.0D
						&& trackState.getLatitude() == 0.0D) {
					if (trackState.getAltitude() != 0.0D
							|| trackState.getBearing() != 0.0D) {
						animateToPoint(toGeoPoint(trackState.getAltitude(),
								trackState.getBearing()));
					}
				} else {
					animateToPoint(toGeoPoint(trackState.getLongitude(),
							trackState.getLatitude()));
				}
			} else {
				clearTrackData();
				setPromptVisible(false);
				updateInfoValue(-1, null, track);
				loadMarksAndShow(
						track.getStartTime(),
						ReadMarkType.READ_MARK_ALL, true);
				zoomControl.setMarkLayoutVisible(true);
			}
		}
	}
	
	/**
	 * 添加标注图层
	 * */
	public final void drawMark(MarkInfo markWay) {
		// Only marks produced during recording or paused recording are drawn here. The mark's
		// position becomes the current position first.
		if (markWay != null) {
			if (trackController.getMode() == TrackMode.MODE_RECORDING
					|| trackController.getMode() == TrackMode.MODE_RECORD_PAUSE) {
				trackState.setDistance(markWay.getCalibrationLatitude());
				trackState.setSpeed(markWay.getCalibrationLongitude());
				logInfo("drawMark GPSFixed=" + isGpsFixed());
				setPromptVisible(false);
				drawMarkOverlay(markWay);
				// For an end mark, the end time is replaced with the current clock time in short
				// date and HH:mm format.
				if (2 == markWay.getMarkType()
						&& (trackController.getMode() == TrackMode.MODE_RECORDING || trackController
								.getMode() == TrackMode.MODE_RECORD_PAUSE)) {
					trackState.setEndTime(shortTimeFormat.format(new Date(
							System.currentTimeMillis())));
				}
			}
		}
	}

	/**
	 * 向加载器发送文字消息
	 */
	public final void showNotice(String str) {
		// Message what 1 carries a text notice to the loader's handler.
		if (photoLoader != null) {
			photoLoader.sendMessage(photoLoader.obtainMessage(1, str));
		}
	}

	/**
	 * A GPS-driven call only hides the prompt and updates accuracy. Other calls also move the
	 * location marker, refresh the whole panel with default values, and refresh the compass
	 * screen.
	 */
	public final void refreshInfo(boolean isGpsPresenter) {
		if (isGpsPresenter) {
			setPromptVisible(false);
		}
		if (trackController != null) {
			Location loc = trackController.getCurrentLocation(true);
			if(loc != null){
			updateAccuracyText((int) loc.getAccuracy());
			if (!isGpsPresenter) {
				updateLocation(loc, isGpsPresenter);
				updateInfoPanel(trackController != null ? trackController
						.getDisplayTrack() : null, true);
				if (TrackCompassActivity.getInstance() != null) {
					TrackCompassActivity.getInstance().refreshAllInfo();
				}
			}
			}
		}
	}

	/**
	 * 根据标注id和新的标注信息更新标注内容
	 * */
	public final int updatePhotoMark(PhotoMark newMark) {
		// Linear scan by id. A match replaces the stored mark and, if its popup is open, reloads
		// the popup from lastPhotoId.
		int size = photoMarks.size();
		for (int i = 0; i < size; i++) {
			int oldId = ((PhotoMark) photoMarks.get(i)).getMarkId();
			int newId = newMark.getMarkId();
			if (oldId == newId) {
				photoMarks.set(i, newMark);
				if (newMark.getMarkId() == trackState.getLastMarkId()) {
					showPhoto(trackState.getLastPhotoId());
				}
				mapView.invalidate();
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 for a null or undrawn mark; otherwise it swaps the item's data and refreshes its
	 * open popup.
	 */
	public final int updateWayMark(WayMark newMark) {
		if (newMark == null) {
			return -1;
		}
		int index = indexOfMark(newMark);
		if (index < 0) {
			return -1;
		}
		((MarkOverlayItem) wayOverlay.getItem(index))
				.setWayMark(newMark);
		if (newMark.getMarkId() == trackState.getLastMarkId()) {
			showWayPopup((MarkOverlayItem) wayOverlay.getItem(index));
		}
		return 0;
	}

	/**
	 * Matches the item title, which addStartEndMark sets to the mark id as text, scanning from the
	 * end.
	 */
	public final int removeMarkOverlay(MarkInfo mark) {
		if (markOverlay == null || markOverlay.size() == 0) {
			return -1;
		}
		int size = markOverlay.size();
		for (int i = size - 1; i >= 0; i--) {
			if (((MarkExtendOverlayItem) markOverlay.getItem(i))
					.getTitle().equals(mark.getMarkId() + "")) {
				markOverlay.removeItem(i);
				removeIndexEntry(mark.getMarkId());
				return 0;
			}
		}
		return -1;
	}

	public final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public final void onRefreshResult(int result) {
		// Handles the codes returned by handleMarkUpdate: 500 animates to pendingPoint, 350 or 300
		// jumps there, and other codes do nothing.
		if (result == 500) {
			animateToPoint(pendingPoint);
		} else if (result == 350 || result == 300) {
			centerOnPoint(pendingPoint);
		}
	}

	public final void refreshAllMarks(boolean isHold) {
		// Each mark gets the position within its own overlay, matching what the address callback
		// expects.
		if (photoMarks != null && photoMarks.size() > 0) {
			int curSize = photoMarks.size();
			for (int i = 0; i < curSize; i++) {
				refreshMarkAddress((MarkInfo) photoMarks.get(i), i, isHold);
			}
		}
		if (markOverlay != null && markOverlay.size() > 0) {
			int curSize = markOverlay.size();
			for (int i = 0; i < curSize; i++) {
				refreshMarkAddress(((MarkExtendOverlayItem) markOverlay
						.getItem(i)).getExtendData(), i, isHold);
			}
		}
		if (wayOverlay != null && wayOverlay.size() > 0) {
			int curSize = wayOverlay.size();
			for (int i = 0; i < curSize; i++) {
				refreshMarkAddress(((MarkOverlayItem) wayOverlay
						.getItem(i)).getWayMark(), i, isHold);
			}
		}
	}

	public final int focusPhoto(int markId) {
		// Loops over the overlay size but reads photoMarks, so the two must hold the same number
		// of items. Returns 0 on a match, -1 otherwise.
		int re = -1;
		int size = photoOverlay.size();
		for (int i = 0; i < size; i++) {
			if (markId == ((PhotoMark) photoMarks.get(i)).getMarkId()) {
				trackState.setLastPhotoId(i);
				if (i == 0) {
					photoOverlay.setLastFocusedIndex(-1);
				}
				photoOverlay.setFocus(photoOverlay.getItem(i));
				showPhoto(i);
				re = 0;
				break;
			}
		}
		return re;
	}

	public final int addPhotoMark(PhotoMark mark) {
		// Returns -1 for a non-photo mark and -2 when its removal already arrived. Otherwise it
		// appends to both the overlay and photoMarks, so their positions stay aligned.
		if (mark.getMarkType() != 3) {
			return -1;
		} else {
			if (removePendingId(mark.getMarkId())) {
				return -2;
			}
			OverlayItem photoItem = mapViewControl
					.createOverlayItem(mark.getCalibrationLatitude(),
							mark.getCalibrationLongitude(), "", "" + mark.getCalibrationLongitude(),
							photoOverlay);
			photoOverlay.addItem(photoItem);
			markIndexList.add(createIndexEntry(mark, photoOverlay.size() - 1));
			photoMarks.add(mark);
			// As in handleMarkUpdate, a photo extends the line only when the track's soft code is
			// below 2.
			if (trackController.getDisplayTrack().getSoftCode() < 2) {
				focusPoint(mark.getCalibrationLatitude(),mark.getCalibrationLongitude(), mark.getMarkType());
			}
			if (mark.getAddressStatus() == 3) {
				mark.setAddressStatus(0);
			}
			refreshMarkAddress(mark, photoMarks.size() - 1, false);
			mapView.invalidate();
			return 0;
		}
	}

	public final int addWayMark(WayMark mark) {
		// Same add flow as addPhotoMark for way marks, with the mark data kept in the overlay item
		// itself.
		if (mark.getMarkType() != 6) {
			return -1;
		}
		if (removePendingId(mark.getMarkId())) {
			return -2;
		}
		MarkOverlayItem mapPointItem = mapViewControl
				.createMarkOverlayItem(mark.getCalibrationLatitude(),mark.getCalibrationLongitude(), 
						mark.getMarkId() + "", "" + mark.getLongitude(),
						wayOverlay);
		mapPointItem.setWayMark(mark);
		wayOverlay.addItem(mapPointItem);
		markIndexList.add(createIndexEntry(mark, wayOverlay.size() - 1));
		if (trackController.getDisplayTrack().getSoftCode() < 2) {
			focusPoint(
					mark.getCalibrationLatitude(),
					mark.getCalibrationLongitude(),
					mark.getMarkType());
		}
		if (mark.getAddressStatus() == 3) {
			mark.setAddressStatus(0);
		}
		refreshMarkAddress(mark, wayOverlay.size() - 1, false);
		mapView.invalidate();
		return 0;
	}

	public final int focusMark(MarkInfo mark) {
		// With marks shown (synced), the mark is focused, and a photo mark also gets its popup
		// content loaded. With marks hidden, the map only centres on it. Returns the overlay
		// position or -1.
		int index = -1;
		if (mark == null) {
			return -1;
		}
		switch (mark.getMarkType()) {
		case 3:
			index = indexOfMark(mark);
			if (index < 0) {
			} else if (trackState.isSynced()) {
				trackState.setLastPhotoId(index);
				if (index == 0) {
					photoOverlay.setLastFocusedIndex(-1);
				}
				photoOverlay.setFocus(photoOverlay.getItem(index));
				showPhoto(index);
			} else {
				centerOnPoint(photoOverlay.getItem(index).getPoint());
			}
			break;
		case 6:
			index = indexOfMark(mark);
			if (index >= 0) {
				if (trackState.isSynced()) {
					if (index == 0) {
						wayOverlay.setLastFocusedIndex(-1);
					}
					wayOverlay.setFocus((MarkOverlayItem) wayOverlay.getItem(index));
					wayOverlay.setSelectedIndex(index);
				} else {
					centerOnPoint(((MarkOverlayItem) wayOverlay.getItem(index)).getPoint());
				}
			}
			break;
		default:
			index = indexOfMark(mark);
			if (index >= 0) {
				if (trackState.isSynced()) {
					if (index == 0) {
						markOverlay.setLastFocusedIndex(-1);
					}
					markOverlay.setFocusItem((MarkExtendOverlayItem) markOverlay.getItem(index));
					markOverlay.setFocusIndex(index);
				} else {
					centerOnPoint(((MarkExtendOverlayItem) markOverlay.getItem(index)).getPoint());
				}
			}
			break;
		}
		return index;
	}

	public final void clearMapMarks() {
		mapViewControl.clearAll();
	}

	public final void setSatellite(boolean satellite) {
		mapViewControl.setSatelliteMode(satellite);
	}

	/**
	 * 按标注id二分查找标注在对应图层中的位置
	 */
	public final int indexOfMark(MarkInfo mark) {
		// Binary search by mark id in the overlay for the mark's type, so each overlay must be in
		// ascending id order. Example: ids [3, 7, 9], searching 9: index 1 holds 7, so begin
		// becomes 2; index 2 matches.
		int markId = mark.getMarkId();
		switch (mark.getMarkType()) {
		case 3:
			if (photoMarks != null) {
				int end = photoMarks.size() - 1;
				if (end >= 0) {
					int begin = 0;
					while (true) {
						int index = begin + end >> 1;
						if (index >= photoMarks.size() || index < 0) {
							break;
						}
						PhotoMark pho = (PhotoMark) photoMarks.get(index);
						if (pho.getMarkId() == markId) {
							return index;
						}
						if (begin > end) {
							break;
						}
						if (pho.getMarkId() > markId) {
							end = index - 1;
						}
						if (pho.getMarkId() < markId) {
							begin = index + 1;
						}
					}
				}
			}
			return -1;
		case 6:
			if (wayOverlay != null) {
				int end = wayOverlay.size() - 1;
				if (end >= 0) {
					int begin = 0;
					while (true) {
						int index = begin + end >> 1;
						if (index >= wayOverlay.size() || index < 0) {
							break;
						}
						WayMark way = ((MarkOverlayItem) wayOverlay.getItem(index)).getWayMark();
						if (way.getMarkId() == markId) {
							return index;
						}
						if (begin > end) {
							break;
						}
						if (way.getMarkId() > markId) {
							end = index - 1;
						}
						if (way.getMarkId() < markId) {
							begin = index + 1;
						}
					}
				}
			}
			return -1;
		default:
			if (markOverlay != null) {
				int end = markOverlay.size() - 1;
				if (end >= 0) {
					int begin = 0;
					while (true) {
						int index = begin + end >> 1;
						if (index >= markOverlay.size() || index < 0) {
							break;
						}
						MarkExtend extend = ((MarkExtendOverlayItem) markOverlay
								.getItem(index)).getExtendData();
						if (extend.getMarkId() == markId) {
							return index;
						}
						if (begin > end) {
							break;
						}
						if (extend.getMarkId() > markId) {
							end = index - 1;
						}
						if (extend.getMarkId() < markId) {
							begin = index + 1;
						}
					}
				}
			}
			return -1;
		}
	}

	/**
	 * 标注加载完成后刷新焦点
	 * **/
	public final void refreshFocus() {
		// Runs when loading finishes. It clears the loading state, then, if a popup was open,
		// restores focus to the entry at lastWayMarkId in the overlay for its type.
		focusPending = false;
		dismissLoading();
		trackState.setLoading(false);
		if (markOverlay != null) {
			logDebug("pointItemOverlays.getSize()=" + markOverlay.size());
		}
		if (lineOverlay != null) {
			logDebug("lineOverlay.getSize()=" + lineOverlay.getPointCount());
		}
		if (photoOverlay != null) {
			logDebug("itemOverlays.getSize()=" + photoOverlay.size());
		}
		if (trackState.isUploaded()) {
			int lastIndex = trackState.getLastWayMarkId();
			logInfo("index=" + lastIndex);
			if (lastIndex >= 0) {
				if (((IntTriple) markIndexList.get(lastIndex)).getThird() == 3) {
					OverlayItem overlayItem = photoOverlay
							.getItem(((IntTriple) markIndexList
									.get(lastIndex)).getSecond());
					photoOverlay.setFocus(overlayItem);
				} else if (((IntTriple) markIndexList.get(lastIndex))
						.getThird() == 6) {
					MarkOverlayItem overlayItem = (MarkOverlayItem) wayOverlay
							.getItem(((IntTriple) markIndexList
									.get(lastIndex)).getSecond());
					wayOverlay.setFocus(overlayItem);
				} else {
					MarkExtendOverlayItem overlayItem = (MarkExtendOverlayItem) markOverlay
							.getItem(((IntTriple) markIndexList
									.get(lastIndex)).getSecond());
					markOverlay.setFocusItem(overlayItem);
				}
			}
		}
	}

	public final void loadPhotoBitmap(int index) {
		// Indexes past the list end are ignored. A cached bitmap is sent to the loader as message
		// what 2.
		if (photoMarks == null || photoMarks.size() == 0
				|| index >= photoMarks.size()) {
			return;
		}
		Bitmap bitmap = photoLoader
				.getBitmap(((PhotoMark) photoMarks.get(index)).getPhotoPath());
		if (bitmap != null) {
			photoLoader.sendMessage(photoLoader.obtainMessage(2, bitmap));
		}
	}

	public final void setInfoVisible(boolean flag) {
		infoPanel.setVisible(flag);
	}

	public final MarkInfo openMarkInfo(MarkInfo mark) {
		// Needs a live MarkInfoActivity. Both flag arguments are true only when more than one mark
		// is indexed.
		if (mark == null || MarkInfoActivity.getInstance() == null) {
			return null;
		}
		int size = markIndexList == null ? -1
				: markIndexList.size();
		switch (mark.getMarkType()) {
		case 3:
			MarkInfoActivity.getInstance().bindPhotoMark(
					(PhotoMark) mark, size > 1, size > 1);
			break;
		case 6:
			MarkInfoActivity.getInstance().bindWayMark(
					(WayMark) mark, size > 1, size > 1);
			break;
		default:
			MarkInfoActivity.getInstance().bindMarkExtend(
					(MarkExtend) mark, size > 1, size > 1);
			break;
		}
		return mark;
	}

	public final void onTrackExit() {
		// The toast is skipped during onDestroy, which sets destroyed before calling
		// clearTrackData.
		if (!destroyed) {
			Toast.makeText(this, R.string.track_exit_browse,
					Toast.LENGTH_SHORT).show();
		}
		clearTrackData();
		logInfo("===getCurTrackInfo="
				+ trackController.getDisplayTrack()
				+ " getRecordTrackInfo="
				+ trackController.getRecordingTrack());
		// If recording is still running, the map returns to the recording track by reloading its
		// marks without syncing; otherwise the mark controls are hidden.
		if (App.getInstance()
				.getTrackRecorder().isRecording()) {
			updateInfoValue(-1, null, null);
			onLocationChanged(trackController.getCurrentLocation(true),
					-2, false);
			this.loadMarksAndShow(
					App.getInstance()
							.getTrackRecorder()
							.getCurTrackTime(),
					ReadMarkType.READ_MARK_ALL, false);
		} else {
			zoomControl.setMarkLayoutVisible(false);
		}
	}

	public final void setMarksVisible(boolean visible) {
		// The synced flag mirrors mark visibility and is read by navigateMark, focusMark and
		// onStop. Adding appends, so mark overlays draw over the track line.
		trackState.setSynced(visible);
		if (visible) {
			overlays.add(photoOverlay);
			overlays.add(markOverlay);
			overlays.add(wayOverlay);
		} else {
			overlays.remove(photoOverlay);
			overlays.remove(wayOverlay);
			overlays.remove(markOverlay);
			clearFocusExcept(3);
		}
		mapView.invalidate();
	}

	public final void beginTracking() {
		// The enabled flag makes the next onLocationChanged re-centre once. Outside browse mode,
		// recording starts and the prompt appears until a fix arrives.
		trackState.setEnabled(true);
		logInfo("begin tracker.");
		if (trackController.getMode() != TrackMode.MODE_BROWSE) {
			trackController.startRecord();
			if (!isGpsFixed()) {
				setPromptVisible(true);
			}
		}
		clearTrackData();
	}

	public final void stopTracking() {
		setPromptVisible(false);
		if (trackController.getMode() != TrackMode.MODE_BROWSE) {
			zoomControl.setMarkLayoutVisible(false);
			clearTrackData();
		}
	}

	public final int insertMark() {
		// Uses the latest position when both coordinates are non-zero; otherwise the stored end
		// mark (longitude/latitude fields). Shows a toast and returns -1 when both are missing;
		// also returns -1 when the locator has no location.
		if (trackState != null && trackState.getDistance() != 0.0D && trackState.getSpeed() != 0.0D) {
			showLocationPopup(toGeoPoint(trackState.getDistance(), trackState.getSpeed()), locator.getLocation());
		} else {
			if (trackState == null
					|| trackState.getLongitude() == 0.0D || trackState.getLatitude() == 0.0D) {
				Toast.makeText(this, getResources().getString(R.string.main_insertmark_notfix),
								Toast.LENGTH_SHORT).show();
				return -1;
			}
			showLocationPopup(toGeoPoint(trackState.getLongitude(), trackState.getLatitude()), locator.getLocation());
		}
		return locator.getLocation() == null ? -1 : 0;
	}

	public final void resetAccuracy() {
		updateAccuracyText(0);
	}

	/**
	 * Required by MapActivity; this screen shows no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public final boolean isRecordingNow() {
		return trackController != null
				&& trackController.getMode() == TrackMode.MODE_RECORDING
				&& !trackController.isWaitingResume();
	}

	public final float[] toScreenPoint() {
		// && binds tighter than ||, so null is returned only when both coordinates are zero, or
		// when the state or control is missing.
		if (mapViewControl == null || trackState == null || trackState.getDistance() == 0.0D && trackState.getSpeed() == 0.0D) {
			return null;
		}
		return mapViewControl.toPixelCoords(toGeoPoint(trackState.getDistance(), trackState.getSpeed()));
	}

	public final TrackState getTrackState() {
		return trackState;
	}

	public final MapViewControl getMapViewControl() {
		return mapViewControl;
	}

	public final BaseValueSelector getOrientationHelper() {
		return indexSelector;
	}

	public final MarkOverlay getMarkOverlay() {
		return markOverlay;
	}

	public final void checkDurationDialog() {
		if (trackController.getMode() == TrackMode.MODE_RECORDING) {
			String curKey = InfoDisplayType.DURATION_TIME.toString();
			// Every preference lookup defaults to DURATION_TIME, so showsDuration is true when any
			// slot shows duration. Only then does recording refresh the whole panel.
			boolean showsDuration = curKey == null ? false : !curKey
					.equals(prefs.getString("pref_map_left_dialog_key",
							"DURATION_TIME"))
					&& !curKey.equals(prefs.getString("pref_map_center_dialog_key",
							"DURATION_TIME"))
					&& !curKey.equals(prefs.getString("pref_map_right_dialog_key",
							"DURATION_TIME")) ? false
					: true;
			if (showsDuration) {
				updateInfoValue(-1, null, null);
			}
		}
	}

	public final boolean isTracking() {
		return trackController.getMode() == TrackMode.MODE_RECORDING
				|| trackController.getMode() == TrackMode.MODE_RECORD_PAUSE;
	}

	@Override
	public void onClick(View view) {
		// Click handling for popup parts and the points area. The edit and expander buttons of way
		// and start/end popups need a selected or focused index of 0 or more.
		switch (view.getId()) {

		// Opens the photo viewer with the whole photo list and the current position.
		case R.id.track_iv_photo:
			updateIconFilter(view);
			int photoIndex = trackState.getLastPhotoId();
			Intent intent = new Intent();
			intent.setClass(this, PictureViewExtendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("CallerName", "TrackMapActivity");
			intent.putExtra("MarkList", photoMarks);
			intent.putExtra("Position", photoIndex);
			intent.putExtra("slideshow", false);
			startActivity(intent);
			break;

		case R.id.map_bt_loc_center_on_off:
			// Clears the one-time help flag for the location popup before toggling the
			// centre-follow state.
			App.getInstance().initBooleanFlag("R.layout.track_location_popup");
			setCenterButtonState(!trackState.isAlarmed());
			Toast.makeText(this, trackState.isAlarmed() ? R.string.track_base_center_on : R.string.track_base_center_off,
				Toast.LENGTH_SHORT).show();
			break;

		case R.id.track_lin_expander:
			showMarkInfo(view);
			break;

		case R.id.track_lin_edit:
			editMarkRemark(((PhotoMark) photoMarks.get(trackState.getLastPhotoId())).getRemark(),
					(MarkInfo) photoMarks
							.get(trackState.getLastPhotoId()));
			break;

		case R.id.map_lin_promat_expander:
			if (markOverlay.getFocusIndex() >= 0) {
				showMarkInfo(view);
			}
			break;

		case R.id.map_lin_promat_edit:
			if (markOverlay.getFocusIndex() >= 0) {
				editMarkRemark(
						((MarkExtendOverlayItem) markOverlay
								.getItem(markOverlay
										.getFocusIndex()))
								.getExtendData().getRemark(),
						((MarkExtendOverlayItem) markOverlay
								.getItem(markOverlay.getFocusIndex()))
								.getExtendData());
			}
			break;

		case R.id.map_lin_way_expander:
			if (wayOverlay.getSelectedIndex() >= 0) {
				showMarkInfo(view);
			}
			break;

		case R.id.map_lin_way_edit:
			if (wayOverlay.getSelectedIndex() >= 0) {
				editMarkRemark(((MarkOverlayItem) wayOverlay
						.getItem(wayOverlay.getSelectedIndex())).getWayMark()
						.getRemark(),
						((MarkOverlayItem) wayOverlay
								.getItem(wayOverlay.getSelectedIndex()))
								.getWayMark());
			}
			break;
		case R.id.ll_point_area:
			new PointRuleDialog(MainActivity.getInstance()).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Uses the screen size read in onCreate. Landscape gets a Y offset of -110 on larger
		// screens (width over 320 and height over 480, or the reverse over 480 and 320) and -70
		// otherwise; portrait gets -50. Both reset the viewport checker.
		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((screenWidth > 320 && screenHeight > 480)
					|| (screenWidth > 480 && screenHeight > 320)) {
				popupOffsetY = -110;
			} else {
				popupOffsetY = -70;
			}
			locationOffsetY = -50;
			viewportChecker.reset();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			popupOffsetY = -50;
			locationOffsetY = 0;
			viewportChecker.reset();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate.");
		setContentView(R.layout.track_map);
		
		// The map manager must exist before initMapOnce passes it to initMapActivity.
		mapManager = new BMapManager(this);
		mapManager.init("YOUR_BAIDU_MAP_KEY", new EmptyMapGeneralListener());
		
		initMapOnce();
		
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		logDebug("screenWidth=" + screenWidth + " screenHeight="
				+ screenHeight);
		mapManager.getLocationManager().disableProvider(0);
		mapManager.getLocationManager().disableProvider(1);
		if (!App.isExternalWritable()) {
			Toast.makeText(this,
					R.string.offline_storer_invalid,
					Toast.LENGTH_SHORT).show();
		}
		orientation = getResources().getConfiguration().orientation;
		// For example, 480x800 counts as larger, giving layoutOffsetY -61; 320x480 passes neither
		// strict test and gets -41.
		if ((screenWidth > 320 && screenHeight > 480) || (screenWidth > 480 && screenHeight > 320)) {
			layoutOffsetX = 0;
			layoutOffsetY = -61;
			spareOffset = 0;
			spareThreshold = 5;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				popupOffsetY = -50;
				locationOffsetY = 0;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				popupOffsetY = -110;
				locationOffsetY = -50;
			}
		} else {
			layoutOffsetX = 0;
			layoutOffsetY = -41;
			spareOffset = 0;
			spareThreshold = 50;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				popupOffsetY = -50;
				locationOffsetY = 0;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				popupOffsetY = -70;
				locationOffsetY = -50;
			}
		}
		dateTimeFormat = new SimpleDateFormat(App.getDateTimePattern());
		shortTimeFormat = new SimpleDateFormat(App.getShortDatePattern() + " HH:mm");
		mapView = (MapView) findViewById(R.id.track_map);
		mapPromptLayout = (LinearLayout) findViewById(R.id.lin_map_prompt);
		LayoutInflater inflater = (LayoutInflater) TrackMapActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each popup is inflated once and reused; popup openers attach and detach the same views.
		photoPopup = inflater.inflate(R.layout.track_overlay_popup, null);
		expanderLayout = (LinearLayout) photoPopup
				.findViewById(R.id.track_lin_expander);
		photoEditLayout = (LinearLayout) photoPopup
				.findViewById(R.id.track_lin_edit);
		photoView = (ImageView) photoPopup.findViewById(R.id.track_iv_photo);
		loadingBar = (ProgressBar) photoPopup
				.findViewById(R.id.track_pb_loading);
		photoTimeText = (TextView) photoPopup.findViewById(R.id.track_tv_time);
		photoAddressText = (TextView) photoPopup
				.findViewById(R.id.track_tv_address);

		wayPopup = inflater.inflate(R.layout.track_way_popup, null);
		wayExpanderLayout = (LinearLayout) wayPopup
				.findViewById(R.id.map_lin_way_expander);
		wayEditLayout = (LinearLayout) wayPopup
				.findViewById(R.id.map_lin_way_edit);
		wayAddressText = (TextView) wayPopup
				.findViewById(R.id.map_tv_way_address);
		wayTimeText = (TextView) wayPopup.findViewById(R.id.map_tv_way_time);

		promatPopup = inflater.inflate(R.layout.track_tag_popup, null);
		promatExpanderLayout = (LinearLayout) promatPopup
				.findViewById(R.id.map_lin_promat_expander);
		promatEditLayout = (LinearLayout) promatPopup
				.findViewById(R.id.map_lin_promat_edit);

		promatTimeText = (TextView) promatPopup
				.findViewById(R.id.map_tv_promat_time);
		promatNameText = (TextView) promatPopup
				.findViewById(R.id.map_tv_promat_name);
		promatAddressText = (TextView) promatPopup
				.findViewById(R.id.map_tv_promat_address);

		locationPopup = inflater.inflate(R.layout.track_location_popup, null);
		locationContentText = (TextView) locationPopup
				.findViewById(R.id.map_tv_loc_content);
		latitudeText = (TextView) locationPopup
				.findViewById(R.id.map_tv_loc_latitude);
		longitudeText = (TextView) locationPopup
				.findViewById(R.id.map_tv_loc_longitude);
		altitudeText = (TextView) locationPopup
				.findViewById(R.id.map_tv_loc_altitude);
		centerButton = (Button) locationPopup
				.findViewById(R.id.map_bt_loc_center_on_off);

		photoPopup.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		
		addressArea = findViewById(R.id.ll_point_area);
		pointsText = (TextView) findViewById(R.id.tv_points);
		addressArea.setOnClickListener(this);
		loadMarkDrawables();
		mapController = mapView.getController();
		overlays = mapView.getOverlays();
		projection = mapView.getProjection();
		// The lists, TrackState and overlays are created before the listeners and restored
		// preferences below, which use them.
		photoMarks = new ArrayList();
		markIndexList = new ArrayList();
		pendingMarkIds = new ArrayList();
		mapViewControl = new MapViewControl(mapView, projection, this);
		trackState = new TrackState();
		photoOverlay = new ClickableOverlay(markDrawables[1]);
		wayOverlay = new IndexedOverlay(markDrawables[2]);
		markOverlay = new MarkOverlay(markDrawables[0]);
		trackController = App.getInstance()
				.getTrackRecorder();
		infoPanel = TrackerBaseInfo.getInstance();
		zoomControl = ZoomControl.getInstance();
		viewportChecker = mapViewControl.getBoundsChecker();
		photoLoader = new MarkCursorLoader(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dispatcher = new LocationDispatcher();
		contextView = new TrackMapContextView(this, this);
		indexSelector = new IndexSelector(this, this);
		mapView.setOnTouchListener(this);
		photoView.setOnClickListener(this);
		photoView.setOnTouchListener(this);
		wayExpanderLayout.setOnClickListener(this);
		expanderLayout.setOnClickListener(this);
		promatExpanderLayout.setOnClickListener(this);
		wayEditLayout.setOnClickListener(this);
		photoEditLayout.setOnClickListener(this);
		promatEditLayout.setOnClickListener(this);
		zoomControl.setListener(new TrackMapCallback(this));
		photoOverlay.setListener(new MapPageCallback(this));
		photoOverlay.setOnFocusChangeListener(focusListener);
		markOverlay.setOnFocusChangeListener(focusListener);
		wayOverlay.setOnFocusChangeListener(focusListener);
		sysPrefs = getSharedPreferences("SysParam", MODE_PRIVATE);
		mapViewControl.setSatelliteMode(sysPrefs.getBoolean("map_mode", false));
		MainActivity.getInstance().setMapModeText(mapViewControl.isSatelliteMode());
		zoomLevel = sysPrefs.getInt("map_zoom_tool_size", zoomLevel);
		zoomControl.setMapView(mapView);
		mapController.setZoom(zoomLevel);
		this.trackState.setStarted(false);
		MainActivity.getInstance().updateLockLocText(this.trackState.isStarted());
		setMarksVisible(sysPrefs.getBoolean("map_show_mark_on_off", true));
		setCenterButtonState(sysPrefs.getBoolean("location_center_on_off", false));
		locator = App.getInstance().getLocationHelper();
		mapView.setDrawOverlayWhenZooming(true);
		boolean isInfoVisible = !prefs.getBoolean("pref_map_check_box_anonymous", false);
		setInfoVisible(isInfoVisible);
		// With a current fix, the converter offset is queried and the map centres through
		// onLocationChanged with event -2. Without one, the map centres on the last location saved
		// by onDestroy, unless both values are 0.
		if (locator != null) {
			if (locator.getLocation() != null) {
				trackController.getConverter().queryOffset(
						trackController.getCurrentLocation(false));
				onLocationChanged(trackController.getCurrentLocation(true),
						-2, false);
			} else {
				if (sysPrefs == null) {
					sysPrefs = getSharedPreferences("SysParam",
							MODE_PRIVATE);
				}
				double locationLatitude = sysPrefs.getFloat(
						"latitude", 0.0F);
				double locationLongitude = sysPrefs.getFloat(
						"longitude", 0.0F);
				GeoPoint lastPoint = null;
				if (locationLongitude != 0 || locationLatitude != 0) {
					logInfo("getLastLocation lat="
							+ locationLatitude + " log="
							+ locationLongitude);
					lastPoint = toGeoPoint(locationLatitude,
							locationLongitude);
				}
				if (lastPoint != null) {
					centerOnPoint(lastPoint);
				}
			}
		} else {
			logDebug("gpsControl is null");
		}
		// Restores whatever was showing: nothing, a browsed track, or the recording track's marks.
		if (trackController.getDisplayTrack() == null
				&& trackController.getRecordingTrack() == null) {
			zoomControl.setMarkLayoutVisible(false);
		} else {
			if (trackController.getDisplayTrack() != trackController
					.getRecordingTrack()) {
				logDebug("cur browse.");
				browseTrack(trackController.getDisplayTrack());
			} else {
				loadMarksAndShow(trackController.getRecordingTrack()
						.getStartTime(),
						ReadMarkType.READ_MARK_ALL, false);
			}
			zoomControl.setMarkLayoutVisible(true);
		}
		updateInfoValue(-1, null, null);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getResources().getString(
				R.string.track_browse_dloag2)
				+ "....");
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(true);
		
		PointCounter db = App.getInstance().getHelper();
		pointsText.setText(Integer.toString(db.getPoints()));
		
		refreshHandler = new Handler();
		refreshHandler.postDelayed(refreshRunnable, refreshDelay);
		
		if (App.getInstance().isTrialActive()) {
			addressArea.setVisibility(View.GONE);
		}
		
		mapManager.start();
	}
	
	@Override
	protected void onDestroy() {
		logDebug("onDestroy");
		if (sysPrefs == null) {
			sysPrefs = getSharedPreferences("SysParam",
					MODE_PRIVATE);
		}
		// Saves the last location, which the next onCreate uses when no fix exists yet.
		SharedPreferences.Editor editor = sysPrefs.edit();
		Location location = trackController
				.getCurrentLocation(true);
		if (location != null) {
			editor.putFloat("longitude",
					(float) location.getLongitude());
			editor.putFloat("latitude",
					(float) location.getLatitude());
			editor.commit();
			logInfo("getLastLocation log="
					+ (float) location.getLongitude() + " lat"
					+ (float) location.getLatitude());
		}
		instance = null;
		offlineMonitor = null;
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		destroyed = true;
		App.getInstance()
				.getTrackRecorder().refreshMode();
		// Must run before the loader, lists and overlays are set to null, because clearTrackData
		// uses all of them.
		clearTrackData();
		if (photoLoader != null) {
			photoLoader.release();
		}
		photoLoader = null;
		photoMarks = null;
		markIndexList = null;
		pendingMarkIds = null;
		markDrawables = null;
		if (mapViewControl != null) {
			mapViewControl.release();
		}
		mapViewControl = null;
		if (locationBitmap != null) {
			locationBitmap.recycle();
		}
		locationBitmap = null;
		mapController = null;
		trackState = null;
		if (dispatcher != null) {
			LocationDispatcher.clearInstance();
			dispatcher = null;
		}
		markOverlay = null;
		instance = null;
		super.onDestroy();
		logDebug("onDestroy.");
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Re-runs map initialisation if onPause asked for it, then refreshes the main screen's
		// map-mode and lock labels.
		super.onNewIntent(intent);
		initMapOnce();
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().setMapModeText(
					mapViewControl.isSatelliteMode());
			MainActivity.getInstance().updateLockLocText(
					trackState.isStarted());
		}
		logInfo("onNewIntent.");
	}

	@Override
	protected void onPause() {
		// Requests map re-initialisation on the next onNewIntent and stops animated moves once the
		// map manager stops.
		needsMapInit = true;
		indexSelector.pause();
		contextView.unregister();
		if (mapManager.stop()){
			animateMoves = false;
		}
		super.onPause();
		logInfo("onPause.");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		logInfo("onRestart.");
	}
	
	@Override
	protected void onResume() {
		contextView.register();
		indexSelector.resume();
		if (mapManager.start()) {
			animateMoves = true;
		}
		// The offline scan starts once per activity, and only with writable external storage.
		if (!mapStarted && App.isExternalWritable()) {
			mapStarted = true;
			initBaiduManager();
			logDebug("scan");
		}
		super.onResume();
		logInfo("onResume.");
	}

	@Override
	protected void onStart() {
		super.onStart();
		logInfo("onStart.");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Persists zoom, satellite mode and the follow, mark and centre flags; onCreate reads most
		// of them back.
		if (sysPrefs == null) {
			sysPrefs = getSharedPreferences("SysParam",
					MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sysPrefs.edit();
		editor.putInt("map_zoom_tool_size", mapView.getZoomLevel());
		editor.putBoolean("map_mode", mapView.isSatellite());
		editor.putBoolean("map_follow_on_off",trackState.isStarted());
		editor.putBoolean("map_show_mark_on_off", trackState.isSynced());
		editor.putBoolean("location_center_on_off", 
				trackState.isAlarmed());
		editor.commit();
		logInfo("onStop.");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns false so the map keeps handling its own gestures. A finger lifted after a pinch
		// is when checkZoomChanged sees the new level.
		if (event != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (view == photoView) {
					updateIconFilter(view);
				}
				break;
			case MotionEvent.ACTION_UP:
				MainActivity.getInstance().closePopupIfShown();
				checkZoomChanged();
				break;
			default:
				break;
			}
		}
		return false;
	}

	public final MapType getMapType() {
		// Null once onDestroy has released the control.
		return mapViewControl != null ? mapViewControl.getMapType() : null;
	}

	public final void clearPendingMarks() {
		if (pendingMarkIds != null && pendingMarkIds.size() > 0) {
			pendingMarkIds.clear();
		}
	}

	public final OfflineDownloadMonitor getOfflineMonitor() {
		return offlineMonitor;
	}

	public final void invalidateMap() {
		mapView.invalidate();
	}

	public final void startOfflineScan() {
		initBaiduManager();
	}

	public final boolean isLandscape() {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public final boolean isPortrait() {
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public final void initMapOnce() {
		// Runs initMapActivity only once until onPause sets the flag again.
		if (needsMapInit) {
			super.initMapActivity(mapManager);
			needsMapInit = false;
		}
	}
}
