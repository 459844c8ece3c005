/*
 * Delayed task posted by setExpanded that finishes the slide. It clears the toolbar's animating
 * flag so a new slide can start, shows the close layout, hides the open layout and reports opened
 * to the listener.
 */
package com.garverix.baidu.view;

import android.view.View;

/** 动画结束后切换工具栏布局的任务。 */
final class ToolbarShowTask implements Runnable {
	/** 所属的工具栏。 */
	private PopupToolbar toolbar;
	
	/** 构造方法。 */
	ToolbarShowTask(PopupToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	public final void run() {
		toolbar.animating = false;		
		toolbar.closeLayout.setVisibility(View.VISIBLE);
		toolbar.openLayout.setVisibility(View.GONE);
		
		if (toolbar.listener != null) {
			toolbar.listener.onToolbarOpened();
		}
	}
}
