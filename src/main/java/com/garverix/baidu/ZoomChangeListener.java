package com.garverix.baidu;

import android.widget.ZoomButtonsController;

/**
 * Applies zoom button presses to the image view and keeps the zoom views' visibility in step with
 * the scale.
 */
final class ZoomChangeListener implements ZoomButtonsController.OnZoomListener
{
	private PictureViewActivity activity;

	ZoomChangeListener(PictureViewActivity activity) {
		this.activity = activity;
	}

	public final void onVisibilityChanged(boolean visible) {
		if (visible)
			activity.refreshView();
	}

	public final void onZoom(boolean zoomIn)
	{
	    if (zoomIn)
	        activity.imageView.zoomIn();
	    else
	        activity.imageView.zoomOut();

	    // Orientation 1 is portrait; the zoom views are managed only there.
	    if (activity.getResources().getConfiguration().orientation == 1)
	    {
	        Boolean changed = Boolean.valueOf(false);
	        // Above scale 1.0 the zoom views are hidden; at or below it they are shown again.
	        if (activity.imageView.getScale() > 1.0F)
	        {
	          if (activity.zoomInView.isShown())
	          {
	            // 8 is View.GONE and 0 is View.VISIBLE.
	            activity.zoomInView.setVisibility(8);
	            activity.zoomOutView.setVisibility(8);
	            changed = Boolean.valueOf(true);
	          }
	        }
	        else if (!activity.zoomInView.isShown())
	        {
	          activity.zoomInView.setVisibility(0);
	          activity.zoomOutView.setVisibility(0);
	          changed = Boolean.valueOf(true);
	        }
	        // After a visibility change the controller is hidden first, so the following
	        // setVisible(true) shows it again.
	        if (changed.booleanValue())
	          activity.zoomControls.setVisible(false);
	    }
	    activity.zoomControls.setVisible(true);
	    activity.refreshView();
	}
}
