// Stand-in for the map SDK, written for this project: moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** No animation in this stand-in: the map jumps to the point. */
	public void animateTo(GeoPoint point) {
		mapView.setMapState(point, mapView.getZoomLevel());
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapState(point, mapView.getZoomLevel());
	}

	/** @return the zoom level in effect afterwards (kept within the view's range) */
	public int setZoom(int zoomLevel) {
		mapView.setMapState(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}
