/*
 * Wraps one Baidu MapView and its Projection and builds the objects drawn on it. These are marker
 * items for ClickableOverlay and IndexedOverlay, a single TrackOverlay that collects path points,
 * a single LocationOverlay updated in place, and an OfflineDownloadMonitor. Degree values become
 * microdegree GeoPoints, with latitude first. A ViewportChecker made at construction is shared
 * through getBoundsChecker, and clearFocus and clearAll reset its last point. Pixel conversions
 * reuse one Point and one float array, so each call overwrites the previous result.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

public final class MapViewControl {
	private MapType mapTypeValue = null;
	private MapView mapView = null;
	private Projection projection = null;
	private TrackOverlay pointOverlay = null;
	private LocationOverlay locationTracker = null;
	private GeoPoint pointCache = null;
	private GeoPoint locationPoint = null;
	private GeoPoint tempPoint = null;
	private GeoPoint lastPoint = null;
	private ViewportChecker mapViewBounds = null;
	/**
	 * Shared scratch Point for offsetGeoPoint and toPixelCoords.
	 */
	private Point pixelBuffer = new Point();
	/**
	 * toPixelCoords returns this array itself. release sets it to null, so toPixelCoords must be
	 * called before release.
	 */
	private float[] pixelCoords = new float[2];

	private Context context = null;
	private OfflineDownloadMonitor baiduController = null;

	public MapViewControl(MapView mapView, Projection projection, Context context) {
		this.context = context;
		this.mapView = mapView;
		this.projection = projection;
		// The checker reads the view size here, which is zero if the view is not yet laid out; it
		// then re-reads the size on first use.
		mapViewBounds = new ViewportChecker(mapView);
		Log.i("MapViewControlFactory", "new is MapViewControl. ");
	}

	/**
	 * Returns the point shifted from position by the given pixel offsets.
	 */
	public final GeoPoint offsetGeoPoint(GeoPoint position, int offsetX, int offsetY) {
		this.lastPoint = position;
		projection.toPixels(position, pixelBuffer);
		// Projects to pixels, adds the offsets and projects back: a point at pixel (100, 200) with
		// offsets (0, -30) yields the point under pixel (100, 170), 30 px higher on screen.
		return projection.fromPixels(pixelBuffer.x + offsetX, pixelBuffer.y + offsetY);
	}

	public OverlayItem createOverlayItem(double mapYPos, double mapXPos, String markExtendString, String markIcon, ClickableOverlay clickableOverlayRaw) {
		// mapYPos is the latitude and mapXPos the longitude, in degrees, matching GeoPoint's
		// latitude-first order; 39.9 becomes 39900000.
		tempPoint = new GeoPoint((int)(mapYPos * 1E6), (int)(mapXPos * 1E6));
		OverlayItem overlayItem = new ExtendedOverlayItem(tempPoint, markExtendString, markIcon, clickableOverlayRaw);
		tempPoint = null;
		return overlayItem;
	}

	public MarkOverlayItem createMarkOverlayItem(double lat, double lon, String title, String description, IndexedOverlay markerOverlay) {
		tempPoint = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
		MarkOverlayItem result = new MarkOverlayItem(tempPoint, title, description, markerOverlay);
		tempPoint = null;
		return result;
	}

	public final OfflineDownloadMonitor createBaiduController(Context ctx, BMapManager mapManager) {
		baiduController = new OfflineDownloadMonitor(ctx, mapManager);
		return baiduController;
	}
	
	public final TrackOverlay createPointOverlay(double mapY, double mapX) {
		// Each call appends one point to the same TrackOverlay, created on first use, and returns
		// it. clearOverlays and clearAll empty it, and release drops it so the next call makes a
		// new one.
		pointCache = new GeoPoint((int)(mapY * 1E6), (int)(mapX * 1E6));
		if (pointOverlay == null) {
			pointOverlay = new TrackOverlay();
		}
		pointOverlay.addPoint(pointCache);
		return pointOverlay;
	}

	/**
	 * The first call builds the LocationOverlay with the stored context, and later calls update
	 * that object. Callers get the same instance until release.
	 */
	public final LocationOverlay updateLocationTracker(Location location, boolean isGpsFix) {
		if (locationTracker == null) {
			locationTracker = new LocationOverlay(context, location, isGpsFix);
		} else {
			locationTracker.updateLocation(location, isGpsFix);
		}
		locationPoint = null;
		return locationTracker;
	}

	public void setSatelliteMode(boolean enabled) {
		this.mapView.setSatellite(enabled);
		// getMapType returns null until this has run once, while isSatelliteMode asks the view
		// directly.
		mapTypeValue = enabled ? MapType.G_SATELLITE_MAP : MapType.G_NORMAL_MAP;
	}

	public boolean isSatelliteMode() {
		return this.mapView.isSatellite();
	}

	public float[] toPixelCoords(GeoPoint latlng) {
		projection.toPixels(latlng, pixelBuffer);
		pixelCoords[0] = pixelBuffer.x;
		pixelCoords[1] = pixelBuffer.y;
		// Both slots are overwritten by the next call, so callers should copy the values they
		// keep.
		return pixelCoords;
	}
	
	public MapType getMapType() {
		return mapTypeValue;
	}

	public ViewportChecker getBoundsChecker() {
		return mapViewBounds;
	}

	/**
	 * Releases and drops the track and location overlays, so the next createPointOverlay or
	 * updateLocationTracker builds new ones. The map view and viewport checker are kept.
	 */
	public void release() {
		baiduController = null;

		if (this.pointOverlay != null) {
			this.pointOverlay.release();
		}
		this.pointOverlay = null;

		if (this.locationTracker != null) {
			this.locationTracker.release();
		}
		this.locationTracker = null;
		pointCache = null;
		locationPoint = null;
		tempPoint = null;
		pixelCoords = null;
	}


	/**
	 * Clear track overlay points and cached points
	 */
	public void clearOverlays() {
		if (this.pointOverlay != null) {
			this.pointOverlay.clearPoints();
		}
		pointCache = null;
		locationPoint = null;
		tempPoint = null;
	}

	/**
	 * Clear cached current point
	 */
	public void clearFocus() {
		pointCache = null;
		// After this, the next isMoved call on the checker reports its point as moved.
		mapViewBounds.clearLastPoint();
	}

	/**
	 * Clear track overlay points, cached current point and last checked point
	 */
	public void clearAll() {


		if (this.pointOverlay != null) {
			this.pointOverlay.clearPoints();
		}
		pointCache = null;

		// Unlike clearOverlays, this leaves locationPoint and tempPoint as they are.
		mapViewBounds.clearLastPoint();
	}
}
