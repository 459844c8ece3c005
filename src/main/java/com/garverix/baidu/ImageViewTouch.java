/*
 * Handles keys for a zoomable image view inside PictureViewActivity. Arrow keys pan the image by
 * 20 pixels, or step to the previous or next image when it is not zoomed in. The centre key can
 * return the shown image to a caller that is picking one. The view reads and drives the owning
 * activity's position, model and view mode directly, so the cast in the constructor requires that
 * activity as its context.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.calnelio.GalleryImage;
import com.calnelio.ImageViewTouchBase;

public class ImageViewTouch extends ImageViewTouchBase {
    private final PictureViewActivity activity;
    private long nextKeyTime;
    private boolean keysDisabled;

    public ImageViewTouch(final Context context, final AttributeSet set) {
        super(context, set);
        this.activity = (PictureViewActivity)context;
    }

    protected final void adjustPosition(final float dx, final float dy) {
        super.panBy(dx, dy);
        this.keepInBounds(true, true);
    }

    public final void disableKeys() {
        this.keysDisabled = true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
    	if(activity.stopped) {
    		return false;
    	}
        // Until disableKeys is called, the four arrow keys go straight to the base class, and the
        // switch handles them only after that call. The centre key and all other keys reach the
        // switch either way.
        if (!keysDisabled && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        final int current = this.activity.mCurrentPosition;
        // -2 means: do not switch to another image
        int nextPosition = -2;
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                	this.panBy(0.0f, 20.0f);
                    this.keepInBounds(false, true);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                	this.panBy(0.0f, -20.0f);
                    this.keepInBounds(false, true);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Switching needs a scale of at most 1 and 500 ms since the last switch. A
                    // press at 1000 ms switches and sets the next allowed time to 1500, so a press
                    // at 1200 pans by 20 instead. When zoomed in, the key always pans.
                    if (this.getScale() <= 1.0f && keyEvent.getEventTime() >= this.nextKeyTime) {
                        nextPosition = current - 1;
                        this.nextKeyTime = keyEvent.getEventTime() + 500L;
                        break;
                    }
                    this.panBy(20.0f, 0.0f);
                    this.keepInBounds(true, false);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (this.getScale() <= 1.0f && keyEvent.getEventTime() >= this.nextKeyTime) {
                        nextPosition = current + 1;
                        this.nextKeyTime = keyEvent.getEventTime() + 500L;
                        break;
                    }
                    this.panBy(-20.0f, 0.0f);
                    this.keepInBounds(true, false);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // For a pick request, the current image's URI is set as the result and the
                    // activity finishes; the key is then still passed to the base class.
                    if (this.activity.isPickIntent()) {
                        final GalleryImage image = this.activity.mModel.getImageAt(this.activity.mCurrentPosition);
                        this.activity.setResult(Activity.RESULT_OK, new Intent().setData(image.getUri()));
                        this.activity.finish();
                    }
                    return super.onKeyDown(keyCode, keyEvent);
                }
                default: {
                    return super.onKeyDown(keyCode, keyEvent);
                }
            }
        } finally {
        	// Runs on every exit, but only the left and right cases change nextPosition. A target
        	// in range is shown under the activity's lock. A target past either end, such as -1 at
        	// the first image, just re-clamps the current image.
        	if (nextPosition >= 0 && nextPosition < this.activity.mModel.getCount()) {
                synchronized (activity) {
                    this.activity.setViewMode(1);
                    this.activity.showImage(nextPosition, true);
                }
            }
            else if (nextPosition != -2) {
                this.keepInBounds(true, true);
            }
        }
        return true;
    }
}
