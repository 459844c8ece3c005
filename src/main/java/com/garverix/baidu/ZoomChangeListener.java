package com.garverix.baidu;

import android.content.res.Configuration;
import android.view.View;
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

	    // The note areas are managed only in portrait.
	    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	        boolean changed = false;
	        // Above scale 1.0 the note areas are hidden; at or below it they are shown again.
	        if (activity.mImageView.getScale() > 1.0F)
	        {
	          if (activity.remarkArea.isShown())
	          {
	            activity.remarkArea.setVisibility(View.GONE);
	            activity.footArea.setVisibility(View.GONE);
	            changed = true;
	          }
	        }
	        else if (!activity.remarkArea.isShown())
	        {
	          activity.remarkArea.setVisibility(View.VISIBLE);
	          activity.footArea.setVisibility(View.VISIBLE);
	          changed = true;
	        }
	        // After a visibility change the controller is hidden first, so the following
	        // setVisible(true) shows it again.
	        if (changed)
	          activity.mZoomButtons.setVisible(false);
	    }
	    activity.mZoomButtons.setVisible(true);
	    activity.updateZoomButtons();
	}
}
