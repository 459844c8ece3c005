package com.garverix.baidu;

import com.garverix.baidu.view.ToolbarListener;

/**
 * Toolbar listener that hides zoom controls when the full bar opens (reported as onToolbarClosed)
 * and restores the viewing state when it closes.
 */
final class ViewCloseListener implements ToolbarListener {
	
	private PictureViewActivity activity;

	ViewCloseListener(PictureViewActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onToolbarClosed()
    {
      activity.mZoomButtons.setVisible(false);
    }
    
    @Override
	public void onToolbarOpened()
    {
    	PictureViewActivity.log("onClose->mMode:" + activity.mViewMode);
      // In mode 2 closing only hides the toolbar; otherwise the count and controls refresh only
      // when marks exist.
      if (activity.mViewMode == 2) {
          activity.toolbar.setVisibility(android.view.View.GONE);
      }
      else if ((activity.mModel != null) && (activity.mModel.getCount() > 0)) 
	  {
	      activity.updateNoteViews(activity.mModel.getPhoto(activity.mCurrentPosition));
          activity.hideControls();
	  }
    }
}
