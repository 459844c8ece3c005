/*
 * Map control with zoom in and zoom out buttons and previous and next mark buttons, inflated from
 * map_zoom. The mark buttons ask the ZoomMarkListener to step by -1 or 1. The zoom buttons notify
 * the listener before calling the map's controller, or mark the button selected when the map is at
 * a zoom limit. setMapView and setListener must be called before any click, since onClick uses
 * both.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.MapView;
import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.utils.LogTag;

public class ZoomControl extends LinearLayout implements View.OnClickListener {
	/**
	 * Last constructed control, replaced by each new one.
	 */
	private static ZoomControl instance = null;

	private View zoomUpButton = null;
	private View zoomDownButton = null;
	private View markPrevButton = null;
	private View markNextButton = null;
	private MapView mapView = null;

	private LinearLayout zoomLayout = null;
	private LinearLayout markLayout = null;
	private View rootView = null;

	private ZoomMarkListener zoomListener = null;
	private int[] tempPosition = new int[2];

	public ZoomControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		logMessage("ZoomControl init");
		instance = this;

		rootView = LayoutInflater.from(context).inflate(R.layout.map_zoom,
				this, true);
		markLayout = (LinearLayout) rootView.findViewById(R.id.lin_mark);
		zoomLayout = (LinearLayout) rootView.findViewById(R.id.lin_zoom);
		zoomUpButton = rootView.findViewById(R.id.bt_zoom_up);
		zoomDownButton = rootView.findViewById(R.id.bt_zoom_down);
		markPrevButton = rootView.findViewById(R.id.bt_mark_prev);
		markNextButton = rootView.findViewById(R.id.bt_mark_next);

		zoomUpButton.setOnClickListener(this);
		zoomDownButton.setOnClickListener(this);
		markPrevButton.setOnClickListener(this);
		markNextButton.setOnClickListener(this);

		logMessage("ZoomControl init");
	}

	public static ZoomControl getInstance() {
		return instance;
	}

	private static void logMessage(String msg) {
		App.getInstance().getLogger()
				.info(LogTag.TrackMapActivity, msg);
	}

	public final void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public final void setListener(ZoomMarkListener listener) {
		this.zoomListener = listener;
	}

	public final void setMarkLayoutVisible(boolean visible) {
		// Changes visibility only when the layout's own state differs from the request, whether
		// or not its parent is shown.
		if ((visible && markLayout.getVisibility() != View.VISIBLE)
				|| (!visible && markLayout.getVisibility() == View.VISIBLE)) {
			markLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * isShown also checks ancestors, so the root is made visible whenever the mark layout is not
	 * actually on screen.
	 */
	public final void showRoot() {
		if (!markLayout.isShown())
			rootView.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		// Clearing both selections first means a limit highlight lasts only until the next click.
		if (zoomUpButton.isSelected())
			zoomUpButton.setSelected(false);
		if (zoomDownButton.isSelected())
			zoomDownButton.setSelected(false);

		switch (v.getId()) {
		case R.id.bt_mark_prev:
			zoomListener.onMarkStep(-1);
			break;
		case R.id.bt_mark_next:
			zoomListener.onMarkStep(1);
			break;
		case R.id.bt_zoom_up:
			// At the map's maximum zoom, no zoom happens and the button is marked selected.
			if (mapView.getZoomLevel() >= mapView.getMaxZoomLevel()) {
				zoomUpButton.setSelected(true);
			} else {
				zoomListener.onZoomRequest();
				mapView.getController().zoomIn();
			}
			break;
		case R.id.bt_zoom_down:
			// The lower limit is fixed at 3 rather than read from the map; e.g. at level 3 the
			// button is selected and zoomOut is not called.
			if (mapView.getZoomLevel() <= 3) {
				zoomDownButton.setSelected(true);
			} else {
				zoomListener.onZoomRequest();
				mapView.getController().zoomOut();
			}
			break;
		}
	}

}
