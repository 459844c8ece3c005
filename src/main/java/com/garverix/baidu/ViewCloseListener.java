package com.garverix.baidu;

import com.garverix.baidu.view.ToolbarListener;

/**
 * Toolbar listener that hides zoom controls on open and restores the viewing state on close.
 */
final class ViewCloseListener implements ToolbarListener {
	
	private PictureViewActivity activity;

	ViewCloseListener(PictureViewActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onOpen()
    {
      activity.zoomControls.setVisible(false);
    }
    
    @Override
	public void onClose()
    {
    	PictureViewActivity.log("onClose->mMode:" + activity.mode);
      // In mode 2 closing only hides the toolbar; otherwise the count and controls refresh only
      // when marks exist.
      if (activity.mode == 2) {
          activity.toolbar.setShown(false);
      }
      else if ((activity.photoMarks != null) && (activity.photoMarks.size() > 0)) 
	  {
	      activity.refreshCount();
          activity.hideControls();
	  }
    }
}
