package com.garverix.baidu;

import android.widget.ZoomButtonsController;

/**
 * Applies zoom button presses to the image view and keeps the note areas' visibility in step with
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
			activity.updateZoomButtons();
	}

	public final void onZoom(boolean zoomIn)
	{
	    if (zoomIn)
	        activity.mImageView.zoomIn();
	    else
	        activity.mImageView.zoomOut();

	    // Orientation 1 is portrait; the note areas are managed only there.
	    if (activity.getResources().getConfiguration().orientation == 1)
	    {
	        Boolean changed = Boolean.valueOf(false);
	        // Above scale 1.0 the note areas are hidden; at or below it they are shown again.
	        if (activity.mImageView.getScale() > 1.0F)
	        {
	          if (activity.remarkArea.isShown())
	          {
	            // 8 is View.GONE and 0 is View.VISIBLE.
	            activity.remarkArea.setVisibility(8);
	            activity.footArea.setVisibility(8);
	            changed = Boolean.valueOf(true);
	          }
	        }
	        else if (!activity.remarkArea.isShown())
	        {
	          activity.remarkArea.setVisibility(0);
	          activity.footArea.setVisibility(0);
	          changed = Boolean.valueOf(true);
	        }
	        // After a visibility change the controller is hidden first, so the following
	        // setVisible(true) shows it again.
	        if (changed.booleanValue())
	          activity.mZoomButtons.setVisible(false);
	    }
	    activity.mZoomButtons.setVisible(true);
	    activity.updateZoomButtons();
	}
}
