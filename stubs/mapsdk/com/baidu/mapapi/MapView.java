// Stand-in for the map SDK, written for this project. It draws no map tiles: a plain background with a
// grid of meridians and parallels, the overlays on top, and child views pinned to geo points.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;
	/** Microdegrees spanned by the whole world width (360 degrees). */
	private static final double WORLD_E6 = 360e6;
	private static final double EQUATOR_METERS = 40075016.686;

	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoomLevel = 12;
	private boolean satellite = false;
	private boolean drawOverlayWhenZooming = true; // there is no zoom animation, so overlays are always drawn
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private final Paint gridPaint = new Paint();
	private float downX, downY, lastX, lastY;
	private boolean dragging = false;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	/** The live list of overlays, drawn first to last. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
		drawOverlayWhenZooming = draw;
	}

	void setMapState(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		requestLayout();
		invalidate();
	}

	/** View pixels per microdegree at the current zoom level. */
	private double scale() {
		return 256.0 * (1 << zoomLevel) / WORLD_E6;
	}

	/**
	 * Both axes scale linearly here, so latitude lines are evenly spaced; the real map uses a
	 * Mercator projection, so points far from the centre land on other pixels than in the SDK.
	 */
	private final class LinearProjection implements Projection {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double s = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * s);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * s);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double s = scale();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / s),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / s));
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters * WORLD_E6 / EQUATOR_METERS * scale());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Satellite mode only switches to darker background and grid colours here, where the real
		// view shows satellite imagery.
		canvas.drawColor(satellite ? Color.rgb(46, 72, 58) : Color.rgb(238, 234, 224));
		gridPaint.setColor(satellite ? Color.rgb(90, 120, 100) : Color.rgb(210, 204, 190));
		// one grid line every 256 pixels, fixed to the map so that it moves with it
		long step = (long) (WORLD_E6 / (1 << zoomLevel));
		GeoPoint topLeft = projection.fromPixels(0, 0);
		Point p = new Point();
		for (long lon = (topLeft.getLongitudeE6() / step) * step; ; lon += step) {
			projection.toPixels(new GeoPoint(center.getLatitudeE6(), (int) lon), p);
			if (p.x > getWidth())
				break;
			canvas.drawLine(p.x, 0, p.x, getHeight(), gridPaint);
		}
		for (long lat = (topLeft.getLatitudeE6() / step) * step; ; lat -= step) {
			projection.toPixels(new GeoPoint((int) lat, center.getLongitudeE6()), p);
			if (p.y > getHeight())
				break;
			canvas.drawLine(0, p.y, getWidth(), p.y, gridPaint);
		}
		boolean again = false;
		long when = getDrawingTime();
		for (int i = 0; i < overlays.size(); i++)
			again |= overlays.get(i).draw(canvas, this, false, when);
		if (again)
			postInvalidateDelayed(100);
	}

	/** Drags move the map; a tap goes to the overlays from the top one down until one handles it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)
				dragging = true;
			if (dragging) {
				setMapState(projection.fromPixels(Math.round(getWidth() / 2f - (event.getX() - lastX)),
						Math.round(getHeight() / 2f - (event.getY() - lastY))), zoomLevel);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> current = new ArrayList<Overlay>(overlays);
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i).onTap(p, this))
						break;
				}
				performClick();
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Places each child at its geo point (or view position) plus offset, aligned by its gravity. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null)
				projection.toPixels(lp.point, p);
			else
				p.set(0, 0);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = p.x + lp.x, y = p.y + lp.y;
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			x -= hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0;
			y -= vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0,
				Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return generateLayoutParams(p);
	}

	/** A child's place: a geo point (or, when null, the view's top-left), a pixel offset and a Gravity alignment. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
