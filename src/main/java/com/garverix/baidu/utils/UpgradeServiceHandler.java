/*
 * Message handler for the upgrade service. A message whose what value is 1 first releases the
 * service's resources and then stops the service. Every other message is ignored, and all messages
 * are then passed to the base handler.
 */
package com.garverix.baidu.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 升级服务的消息处理类
 */
final class UpgradeServiceHandler extends Handler{
	
	/**
	 * 服务类对象
	 */
	private UpgradeService service;
	
	/**
	 * 构造函数
	 * @param service 服务类对象
	 */
	UpgradeServiceHandler(UpgradeService service) {
		this.service = service;
	}
	
	/**
	 * 消息处理函数
	 */
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 服务终止
		case 1:
			UpgradeService.logMessage("MSG_STOP_SERVICE");
			service.releaseResources();
			service.stopSelf();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
