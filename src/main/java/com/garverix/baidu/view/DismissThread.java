/*
 * Thread that, when run, obtains message 0 from the popup's handler and passes it directly to that
 * handler's handleMessage, which triggers the popup teardown.
 */
package com.garverix.baidu.view;

final class DismissThread extends Thread{
	/**
	 * 目标对象。
	 */
	private QuickActionPopup controller;
	
	/**
	 * 构造方法。
	 * @param controller 指定目标对象。
	 */
	DismissThread(QuickActionPopup controller){
		super();
		
		this.controller = controller;
	}
	
	public final void run(){
		super.run();
		controller.handler.handleMessage(
			controller.handler.obtainMessage(0)
		);
	}
}
