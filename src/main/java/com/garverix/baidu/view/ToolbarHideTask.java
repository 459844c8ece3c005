/*
 * Delayed task posted by hideCloseButton that hides the close layout once its 500 ms fade has run.
 */
package com.garverix.baidu.view;

import android.view.View;

final class ToolbarHideTask implements Runnable {
	
	private PopupToolbar toolbar;
	
	ToolbarHideTask(PopupToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	public final void run() {
		toolbar.closeLayout.setVisibility(View.GONE);
	}
	
}
