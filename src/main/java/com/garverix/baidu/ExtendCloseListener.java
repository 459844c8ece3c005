package com.garverix.baidu;

import com.garverix.baidu.view.ToolbarListener;

/**
 * Toolbar listener for the extended viewer; slide mode hides the toolbar on close.
 */
final class ExtendCloseListener implements ToolbarListener {

	private PictureViewExtendActivity activity;
	
	ExtendCloseListener(PictureViewExtendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onToolbarOpened()	{
		this.activity.mZoomButtons.setVisible(false);
	}

	@Override
	public void onToolbarClosed() {
		if (this.activity.mViewMode == PictureViewActivity.VIEW_MODE_SLIDE)
			activity.toolbar.setVisibility(android.view.View.GONE);
	}
}
