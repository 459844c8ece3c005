package com.garverix.baidu;

import com.garverix.baidu.view.ToolbarListener;

/**
 * Toolbar listener for the extended viewer; only mode 2 hides the toolbar on close.
 */
final class ExtendCloseListener implements ToolbarListener {

	private PictureViewExtendActivity activity;
	
	ExtendCloseListener(PictureViewExtendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOpen()	{
		this.activity.zoomControls.setVisible(false);
	}

	@Override
	public void onClose() {
		if (this.activity.mode == 2)
			activity.toolbar.setShown(false);
	}
}
