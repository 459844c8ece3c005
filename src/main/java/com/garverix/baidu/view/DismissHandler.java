/*
 * Handler that tears down the quick action popup on message 0. It dismisses and clears the popup
 * window if one exists, then resets the popup's state, arrow frame and animation. Other message
 * codes do nothing here.
 */
package com.garverix.baidu.view;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
	/**
	 * 目标对象。
	 */
	private QuickActionPopup controller;
	
	/**
	 * 构造方法。
	 * @param controller 指定目标对象。
	 */
	DismissHandler(QuickActionPopup controller){
		super();
		
		this.controller = controller;
	}
	
	public final void handleMessage(Message message){
		switch(message.what){
		case 0:
			if(controller.popupWindow != null){
				controller.popupWindow.dismiss();
				controller.popupWindow = null;
			}
			controller.resetState();
			controller.resetArrowFrame();
			controller.resetAnimation();
			break;
		}
		super.handleMessage(message);
	}
}
