/*
 * Self-rescheduling blink loop for the toolbar prompt. Each run either shows or hides the text,
 * reposts itself on the toolbar's handler and flips blinkState.
 */
package com.garverix.baidu.view;

final class ToolbarBlinkTask implements Runnable {

	private PopupToolbar toolbar;

	ToolbarBlinkTask(PopupToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void run() {
		// Example: with blinkInterval 1500, the text is shown in promptColor for 1.5 s and hidden
		// (fully transparent) for a fixed 0.5 s.
		if (toolbar.blinkState == 1) {
			// 隐藏（文字设为透明）
			toolbar.promptText.setTextColor(0x00000000);
			toolbar.handler.postDelayed(toolbar.blinkTask, 500);
		} else {
			// 显示
			toolbar.promptText.setTextColor(toolbar.promptColor);
			toolbar.handler.postDelayed(toolbar.blinkTask, toolbar.blinkInterval);
		}
			
		toolbar.blinkState = (toolbar.blinkState == 1) ? 0 : 1;			
	}
}
