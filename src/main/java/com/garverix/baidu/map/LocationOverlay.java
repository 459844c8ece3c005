/*
 * Draws the user's position on a Baidu map as a faint accuracy circle and a blinking arrow icon.
 * The arrow's heading is built from the compass reading, a smoothed GPS bearing and the screen
 * rotation. The constructor and updateLocation store the position, accuracy and bearing. Each draw
 * call recomputes the heading through the singletons BaseContextView and TrackMapActivity,
 * rebuilds the rotated bitmaps when the heading moves, and records the icon's screen position and
 * size. onTap checks a tapped point against that stored position and reports the result to the
 * TapResultListener. release frees the bitmaps and filters and ends the overlay's use.
 */
package com.garverix.baidu.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.garverix.baidu.App;
import com.garverix.baidu.MovingAverage;
import com.garverix.baidu.R;
import com.garverix.baidu.TrackMapActivity;
import com.garverix.baidu.orientation.BaseContextView;
import com.garverix.baidu.utils.LogTag;

public final class LocationOverlay extends Overlay {
	private Paint paint = new Paint();
	private Point screenPoint = new Point();
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Set by each draw call; onTap does nothing until one draw has run.
	 */
	private Projection projection = null;
	private float accuracy = 0.0f;
	private float accuracyPixels = 0.0f;

	private long lastRotateTime;
	/**
	 * Time of the last blink toggle; draw flips blinkPhase once more than 800 ms have passed, and
	 * a re-rotation restarts the count.
	 */
	private long lastBlinkTime;

	/**
	 * Heading the cached rotated bitmaps were built for; a new heading must differ by more than 10
	 * degrees to rebuild them.
	 */
	private float lastRotation = 0.0f;
	private float heading = 0.0f;

	private TapResultListener tapListener = null;

	private boolean compassMode = false;
	private boolean blinkPhase = false;

	private Bitmap currentBitmap = null;
	private Bitmap rotatedLight = null;
	private Bitmap rotatedNormal = null;

	private GeoPoint location = null;

	/**
	 * Order matters: indexes 0 and 1 are rotated to the heading, and 2 and 3 are drawn unrotated.
	 * The first entry of each pair shows in the blink phase, the second otherwise.
	 */
	private int[] iconIds = { R.drawable.icon_loc_light,
			R.drawable.icon_loc_normal, R.drawable.icon_locr_light,
			R.drawable.icon_locr_normal };

	private Bitmap[] arrowBitmaps = null;

	private Context context = null;
	private Matrix rotateMatrix = null;
	private int orientation = 0;

	private float lastHeading = 0f;
	/**
	 * Compass minus GPS direction, captured in compass mode so the arrow starts at the GPS
	 * direction and then turns with the compass; zeroed when compass mode is off.
	 */
	private float offset = 0.0f;
	private float compassBearing = 0.0f;
	/**
	 * Compass value at the last sharp turn; a later reading more than 90 degrees from it clears
	 * the GPS bearing average.
	 */
	private float lastBearing = 0.0f;
	private float bearing = 0.0f;

	private int spare1 = 0;
	private int spare2 = 0;

	private MovingAverage bearingFilter = null;
	private MovingAverage headingFilter = null;

	public LocationOverlay(Context context, Location loc, boolean compass) {
		this.context = context;
		this.compassMode = compass;
		// GeoPoint takes microdegrees: a latitude of 39.9 becomes 39900000 after scaling by 1E6
		// and truncating to int.
		this.location = new GeoPoint((int)(loc.getLatitude() * 1E6), (int)(loc.getLongitude() * 1E6));
		this.accuracy = loc.getAccuracy();
		// The first bearing is kept raw; only updateLocation passes bearings through
		// bearingFilter.
		this.bearing = loc.getBearing();

		// Also creates the matrix and both averaging filters, so updateLocation and draw depend on
		// this call.
		initBitmaps();
	}

	private static void logMessage(String message) {
		App.getInstance().getLogger().debug(LogTag.PointOverlay, message);
	}

	private static boolean isSharpTurn(float first, float second) {
		// True when the two angles differ by more than 90 degrees, e.g. 30 and 150.
		return Math.abs(first - second) > 90f;
	}

	private void initBitmaps() {
		int count = iconIds.length;

		this.arrowBitmaps = new Bitmap[count];
		this.rotateMatrix = new Matrix();
		this.bearingFilter = new MovingAverage();
		this.headingFilter = new MovingAverage();

		for (int i = 0; i < count; i++) {
			arrowBitmaps[i] = BitmapFactory.decodeResource(
					context.getResources(), iconIds[i]);
		}
	}

	/**
	 * The null checks make repeated calls harmless, and draw rebuilds both bitmaps after this.
	 */
	private void recycleRotated() {
		if (rotatedLight != null) {
			if (!rotatedLight.isRecycled())
				rotatedLight.recycle();
			rotatedLight = null;
		}
		if (rotatedNormal != null) {
			if (!rotatedNormal.isRecycled())
				rotatedNormal.recycle();
			rotatedNormal = null;
		}
	}

	/**
	 * Drops the filters, paint, point and all bitmaps; draw, updateLocation and onTap rely on
	 * these, so the overlay must not be used afterward.
	 */
	public final void release() {
		if (bearingFilter != null) {
			bearingFilter.release();
			bearingFilter = null;
		}
		if (headingFilter != null) {
			headingFilter.release();
			headingFilter = null;
		}

		paint = null;
		screenPoint = null;

		recycleRotated();
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (arrowBitmaps != null) {
			for (int i = 0; i < arrowBitmaps.length; i++) {
				arrowBitmaps[i].recycle();
				arrowBitmaps[i] = null;
			}
			arrowBitmaps = null;
		}
		if (rotateMatrix != null) {
			rotateMatrix = null;
		}
	}

	/**
	 * The new GPS bearing goes into bearingFilter, and bearing becomes the filter's floatAverage
	 * rather than the raw value.
	 */
	public final void updateLocation(Location newLoc, boolean newCompassMode) {
		compassMode = newCompassMode;
		location = new GeoPoint((int)(newLoc.getLatitude() * 1E6), (int)(newLoc.getLongitude() * 1E6));
		accuracy = newLoc.getAccuracy();
		bearingFilter.add(Double.valueOf(newLoc.getBearing()));
		bearing = bearingFilter.floatAverage();
		logMessage("location.getBearing()=" + newLoc.getBearing()
				+ "  braringloc=" + newLoc.getBearing());
		// With offset at 0, the arrow shows the compass heading directly.
		if (!compassMode)
			offset = 0.0f;
	}

	public final void setTapListener(TapResultListener l) {
		tapListener = l;
	}

	public final boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		// Toggles blinkPhase every 800 ms so successive frames alternate the light and normal
		// icons.
		if (System.currentTimeMillis() - lastBlinkTime > 800l) {
			lastBlinkTime = System.currentTimeMillis();
			blinkPhase = !blinkPhase;
		}

		float directionFloat = bearing;
		float arrowHeading;

		// Without BaseContextView there is no compass reading, so the arrow falls back to the
		// unrotated icons.
		if (BaseContextView.getInstance() != null) {
			if (TrackMapActivity.getInstance() != null) {
				if (TrackMapActivity.getInstance().getOrientationHelper() != null)
					this.orientation = TrackMapActivity.getInstance()
							.getOrientationHelper().getRotation();
			}
			// Adds the screen rotation to the GPS direction so it matches the compass frame; e.g.
			// rotation 1 in landscape turns 100 into 370, wrapped to 10.
			switch (this.orientation) {
			case 1:
				if (TrackMapActivity.getInstance().isLandscape()) {
					directionFloat += 270;
					if (directionFloat > 360)
						directionFloat -= 360;
				}
				break;
			case 2:
				if (TrackMapActivity.getInstance().isPortrait()) {
					directionFloat += 180;
					if (directionFloat > 360)
						directionFloat -= 360;
				}
				break;
			case 3:
				if (TrackMapActivity.getInstance().isLandscape()) {
					directionFloat += 90;
					if (directionFloat > 360)
						directionFloat -= 360;
				}
				break;
			}

			// Only a changed compass reading is examined; a jump of more than 90 degrees from
			// lastBearing empties the GPS bearing average.
			if (compassBearing != BaseContextView.getInstance().getOrientation()) {
				compassBearing = BaseContextView.getInstance().getOrientation();
				if (isSharpTurn(lastBearing, compassBearing)) {
					lastBearing = compassBearing;
					bearingFilter.clear();
					logMessage("clear gps braring!");
				}
			}

			// A negative compass heading means none is available; arrowHeading = -1 selects the
			// unrotated icons.
			if (compassBearing < 0) {
				arrowHeading = -1;
			} else {
				// Recaptures the offset only when a new nonzero GPS direction arrives; e.g.
				// compass 100 and direction 80 give offset 20, so the arrow shows 80, and a later
				// compass of 110 shows 90.
				if (compassMode && directionFloat > 0
						&& lastHeading != directionFloat) {
					lastHeading = directionFloat;
					offset = compassBearing - lastHeading;
				}

				arrowHeading = compassBearing - offset;

				if (arrowHeading > 360)
					arrowHeading -= 360;
				// If the corrected value is negative or strays more than 90 degrees from the
				// compass, the compass reading is used as is.
				if (arrowHeading < 0 || isSharpTurn(arrowHeading, compassBearing))
					arrowHeading = compassBearing;

				// Removes the rotation added earlier so the arrow is drawn in screen terms;
				// results of 0 or below wrap up by 360.
				switch (this.orientation) {
				case 1:
					if (TrackMapActivity.getInstance().isLandscape()) {
						arrowHeading -= 270;
						if (!(arrowHeading > 0))
							arrowHeading += 360;
					}
					break;
				case 2:
					if (TrackMapActivity.getInstance().isPortrait()) {
						arrowHeading -= 180;
						if (!(arrowHeading > 0))
							arrowHeading += 360;
					}
					break;
				case 3:
					if (TrackMapActivity.getInstance().isLandscape()) {
						arrowHeading -= 90;
						if (!(arrowHeading > 0))
							arrowHeading += 360;
					}
					break;
				}
			}
		} else {
			arrowHeading = -1;
		}

		heading = arrowHeading;
		projection = mapView.getProjection();
		paint.setAntiAlias(true);
		canvas.save();

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		projection.toPixels(location, this.screenPoint);
		// Accuracy of 1000 m or more draws no circle; otherwise a faint fill (alpha 10) and an
		// opaque outline in the same blue use the radius from metersToEquatorPixels.
		if (accuracy < 1000.0f) {
			accuracyPixels = projection.metersToEquatorPixels(accuracy);
			paint.setARGB(10, 99, 147, 236);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1.0F);
			canvas.drawCircle(screenPoint.x, screenPoint.y, accuracyPixels,
					paint);

			paint.setColor(Color.argb(255, 99, 147, 236));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.0F);
			canvas.drawCircle(screenPoint.x, screenPoint.y, accuracyPixels,
					paint);
		}

		if (heading >= 0f) {
			// Rebuilds the rotated pair only when the heading moves more than 10 degrees, and
			// restarts the blink in its normal phase; smaller moves reuse the last bitmaps.
			if (Math.abs(lastRotation - heading) > 10f) {
				blinkPhase = false;
				lastRotateTime = System.currentTimeMillis();
				lastBlinkTime = lastRotateTime;
				recycleRotated();
				lastRotation = heading;
				rotateMatrix.setRotate(lastRotation);
				if (rotatedLight == null) {
					rotatedLight = Bitmap
							.createBitmap(arrowBitmaps[0], 0, 0, arrowBitmaps[0].getWidth(),
									arrowBitmaps[0].getHeight(), rotateMatrix, true);
				}
				if (rotatedNormal == null) {
					rotatedNormal = Bitmap
							.createBitmap(arrowBitmaps[1], 0, 0, arrowBitmaps[1].getWidth(),
									arrowBitmaps[1].getHeight(), rotateMatrix, true);
				}
			}
			// Uses the unrotated first pair if the rotated bitmaps were never built, e.g. when the
			// first heading is 5, within 10 degrees of the initial 0.
			if (rotatedLight == null || rotatedNormal == null) {
				currentBitmap = blinkPhase ? arrowBitmaps[0] : arrowBitmaps[1];
			} else {
				currentBitmap = blinkPhase ? rotatedLight : rotatedNormal;
			}
		} else {
			currentBitmap = blinkPhase ? arrowBitmaps[2] : arrowBitmaps[3];
		}

		// Stored for onTap, which accepts taps within one full width and height of the center, a
		// box twice the icon's size.
		this.bitmapWidth = this.currentBitmap.getWidth();
		this.bitmapHeight = this.currentBitmap.getHeight();
		canvas.drawBitmap(currentBitmap, screenPoint.x - currentBitmap.getWidth() / 2,
				screenPoint.y - currentBitmap.getHeight() / 2, paint);
		canvas.restore();

		return true;
	}

	/**
	 * The hit result goes to the listener, and the superclass result is returned either way.
	 */
	public final boolean onTap(GeoPoint where, MapView mapView) {
		if ((projection != null) && (screenPoint != null)) {
			Point whereView = new Point();
			projection.toPixels(where, whereView);
			boolean tapped = (whereView.x >= (screenPoint.x - bitmapWidth))
					&& (whereView.x <= (screenPoint.x + bitmapWidth))
					&& (whereView.y >= (screenPoint.y - bitmapHeight))
					&& (whereView.y <= (screenPoint.y + bitmapHeight));
			if (tapListener != null)
				tapListener.onTapResult(tapped);
		}

		return super.onTap(where, mapView);
	}
}
