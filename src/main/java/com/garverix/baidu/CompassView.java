/*
 * Renders a compass face as a bitmap fixed at a point taken from dimension resources and turned
 * opposite to the heading given to setCompassRotation. setCompassRotation only stores the angle;
 * the new angle appears because the background thread, started on attach and interrupted on
 * detach, keeps requesting redraws.
 */
package com.garverix.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a compass bitmap rotated by the last heading set. While attached to a window its own thread
 * requests a redraw about every millisecond.
 */
public class CompassView extends View implements Runnable {
    private Thread thread;
    private Matrix matrix;
    private float rotation;
    private int bitmapHeight;
    private int bitmapWidth;
    private Bitmap compassBitmap;
    private int offsetY;
    private int offsetX;

    public CompassView(final Context context, final AttributeSet set) {
    	super(context, set);
        this.rotation = 0.0f;
        this.matrix = new Matrix();
        this.compassBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.speed_compass);
        this.bitmapWidth = this.compassBitmap.getWidth();
        this.bitmapHeight = this.compassBitmap.getHeight();
        this.offsetX = (int)context.getResources().getDimension(R.dimen.tran_x);
        this.offsetY = (int)context.getResources().getDimension(R.dimen.tran_y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        thread.interrupt();
        super.onDetachedFromWindow();
    }

    public final void setCompassRotation(final float rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // Flag value 3 adds ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG to every draw, which smooths
        // the edges of the rotated bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        canvas.translate(this.offsetX, this.offsetY);
        // The angle is negated, so a heading of 90 turns the bitmap 90 degrees counter-clockwise
        // about the translated point.
        canvas.rotate(-this.rotation);
        // Drawing at minus half the size centres the bitmap on the origin, so it turns about its
        // own centre at (offsetX, offsetY). For example, a 200 by 200 image starts at (-100,
        // -100).
        canvas.drawBitmap(this.compassBitmap, -this.bitmapWidth / 2, -this.bitmapHeight / 2, null);
        canvas.restore();
    }

    @Override
    public void run() {
        while (Thread.currentThread() != null) {
            if(Thread.currentThread().isInterrupted()) {
            	break;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes the check at the top of the loop exit on the
                // next pass, but one more postInvalidate runs first.
                Thread.currentThread().interrupt();
            }
            this.postInvalidate();
        }
    }
}
