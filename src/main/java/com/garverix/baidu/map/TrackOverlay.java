/*
 * Draws a recorded track as red line segments between stored GeoPoints. While TrackMapActivity is
 * recording, it also draws a dashed line from the last point to the current screen position.
 * Callers fill the list with addPoint and empty it with clearPoints, and a point at (0, 0) acts as
 * a break, so no segment touches it.
 */
package com.garverix.baidu.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.garverix.baidu.TrackMapActivity;

import java.util.ArrayList;

public final class TrackOverlay extends Overlay {
	private Paint paint = null;

	private Point toPoint = null;
	private Point fromPoint = null;
	private Projection projection = null;
	/**
	 * Holds only GeoPoints; draw casts each entry.
	 */
	private ArrayList points = null;

	private int viewHeight;
	private int viewWidth;

	public TrackOverlay() {
		if (paint == null) {
			paint = new Paint();

			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAlpha(192);
		}

		points = new ArrayList();
		fromPoint = new Point();
		toPoint = new Point();
	}

	public final void clearPoints() {
		points.clear();
	}

	public final void addPoint(GeoPoint geoPoint) {
		points.add(geoPoint);
	}

	public final int getPointCount() {
		return points.size();
	}

	/**
	 * Clears paint, points and list; draw and addPoint use them, so the overlay is not used
	 * afterward.
	 */
	public final void release() {
		this.fromPoint = null;
		this.toPoint = null;
		this.paint = null;

		if (points != null) {
			points.clear();
		}

		this.points = null;
	}

	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		canvas.save();

		this.projection = mapView.getProjection();

		viewHeight = mapView.getHeight();
		viewWidth = mapView.getWidth();
		int count = points.size();

		// n points give n-1 segments, so zero or one point draws none.
		for (int i = 0; i < count - 1; i++) {
			// skip segments touching an empty (0, 0) point
			if (!(((GeoPoint) points.get(i)).getLatitudeE6() == 0 && ((GeoPoint) points
							.get(i)).getLongitudeE6() == 0)
					&& !(((GeoPoint) points.get(i + 1))
							.getLatitudeE6() == 0 && ((GeoPoint) points
							.get(i + 1)).getLongitudeE6() == 0)) {
				projection.toPixels((GeoPoint) points.get(i), fromPoint);
				projection.toPixels((GeoPoint) points.get(i + 1), toPoint);

				// Keeps a segment if either end is inside the view, if the start is past the right
				// or bottom edge, or if the end is past them while any coordinate is negative. For
				// example, in a 480x800 view, a segment from (-10, 100) to (-5, 120) is skipped.
				boolean mayBeVisible = ((fromPoint.x >= 0) && (fromPoint.x <= viewWidth)
						&& (fromPoint.y >= 0) && (fromPoint.y <= viewHeight))
						|| ((toPoint.x >= 0) && (toPoint.x <= viewWidth)
								&& (toPoint.y >= 0) && (toPoint.y <= viewHeight))
						|| (fromPoint.x > viewWidth)
						|| (fromPoint.y > viewHeight)
						|| ((toPoint.x > viewWidth) || (toPoint.y > viewHeight))
						&& ((fromPoint.x < 0) || (fromPoint.y < 0)
								|| (toPoint.x < 0) || (toPoint.y < 0));

				// Zero-length segments are skipped; each drawn one gets a 6 px line and a dot at
				// its end.
				if ((mayBeVisible) && ((Math.abs(toPoint.x - fromPoint.x) > 0) || (Math.abs(toPoint.y - fromPoint.y) > 0))) {
					paint.setStrokeWidth(6.0f);
					canvas.drawLine(fromPoint.x, fromPoint.y, toPoint.x,
							toPoint.y, paint);

					paint.setStrokeWidth(3.0f);
					canvas.drawCircle(toPoint.x, toPoint.y, 1.0f, paint);
				}
			}
		}

		if ((points != null) && (count > 0) && (((GeoPoint) points.get(count - 1))
				.getLatitudeE6() != 0 || ((GeoPoint) points.get(count - 1)).getLongitudeE6()
				!= 0)) {
			this.projection.toPixels((GeoPoint) points.get(count - 1), this.toPoint);

			float fx = this.toPoint.x;
			float fy = this.toPoint.y;

			if ((TrackMapActivity.getInstance() != null)
					&& (TrackMapActivity.getInstance().isRecordingNow())) {
				float[] location = TrackMapActivity.getInstance()
						.toScreenPoint();
				// The dashed line needs a screen point from the activity; a null result draws
				// nothing.
				if (location != null) {
					float[] dashIntervals = { 5.0F, 5.0F, 5.0F, 5.0F };
					DashPathEffect dashEffect = new DashPathEffect(
							dashIntervals, 1.0F);

					this.paint.setPathEffect(dashEffect);
					this.paint.setStrokeWidth(6.0F);
					canvas.drawLine(fx, fy, location[0], location[1], this.paint);

					// Clears the dash so the next frame's segments are solid.
					this.paint.setPathEffect(null);
				}
			}
		}

		canvas.restore();

		super.draw(canvas, mapView, shadow);
	}
}
