/*
 * Callback the toolbar uses to report that it switched to the opened or the closed layout.
 */
package com.garverix.baidu.view;

public interface ToolbarListener {
	void onToolbarOpened();
	
	void onToolbarClosed();
}
