/*
 * Answers two questions about a GeoPoint for one MapView: whether its screen pixel lies inside the
 * view, and whether it has moved at least 2 pixels from the last accepted point. Both checks
 * project through the view's Projection into reused Point buffers. The view size is cached and
 * re-read while either side is zero, and the last point is kept until clearLastPoint.
 */
package com.garverix.baidu.map;

import android.graphics.Point;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

public final class ViewportChecker {
    private final int state = 1;
    private GeoPoint lastPoint = null;
    private Point currentPixel = new Point();
    private Point lastPixel = new Point();
    private MapView mapView = null;
    private Projection projection = null;
    
    private int width;
    private int height;

    public ViewportChecker(MapView mapView) {
        this.mapView = mapView;
        projection = mapView.getProjection();
        this.width = mapView.getWidth();
        this.height = mapView.getHeight();	
        Log.e("", "" + width + " " + height);
    }

    public final void reset() {
        // Forces isPointVisible to read the view size again on its next call.
        width = height = 0;
    }

    public final boolean isPointVisible(GeoPoint targetPoint) {
        if ((width == 0) || (height == 0)) {
            width = mapView.getWidth();
            height = mapView.getHeight();			
        }
        boolean visible = true;
        projection.toPixels(targetPoint, currentPixel);
        // Edges count as inside: with width 480, x = 480 is visible and 481 is not.
        if ((0 <= currentPixel.x) && (currentPixel.x <= width) && (0 <= currentPixel.y) && (currentPixel.y <= height)) {
            visible = true;
        } else {
            visible = false;
            Log.e("", "false");
        }
        return visible;
    }

    public final void clearLastPoint() {
        lastPoint = null;
    }


    
    public final boolean isMoved(GeoPoint targetPoint) {
        boolean res = true;
        // With no reference point yet, the call returns true and stores the point.
        if (lastPoint != null) {
            projection.toPixels(targetPoint, currentPixel);
            projection.toPixels(lastPoint, lastPixel);
            // Either axis must change by at least 2 pixels; a move of 5 px in x and 1 px in y counts
            // as moved.
            if ((Math.abs(lastPixel.x - currentPixel.x) > 1)
                    || (Math.abs(lastPixel.y - currentPixel.y) > 1)) {
                res = true;
            } else {
                // not moved far enough: keep the previous reference point
                return false;
            }
        }
        // The reference is replaced only on the first call or after a real move, so slow drifts
        // add up: two 1 px steps put the point 2 px from the reference and report moved.
        lastPoint = targetPoint;
        return res;
    }
}
