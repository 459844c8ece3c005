/*
 * Thread that runs a Looper for HTTP requests, handing its looper and a new request handler to the
 * HttpManager before looping and reporting start and stop.
 */
package com.garverix.baidu.utils;

import android.os.Looper;

/**
 * http消息处理线程
 * 
 */
final class HttpThread extends Thread {
	/** 请求管理器 */
	final HttpManager manager;

	HttpThread(HttpManager manager) {
		super();

		this.manager = manager;

		return;
	}

	@Override
	public final void run() {
		manager.logDebug("http thread[" + getId() + "] run...");

		// prepare must come first, since myLooper and the new handler need this thread's looper.
		Looper.prepare();

		manager.looper = Looper.myLooper();
		manager.handler = new HttpRequestHandler(this);

		manager.onThreadStart();

		// Blocks until the looper quits, and only then is onThreadStop called.
		Looper.loop();

		manager.logDebug("http thread exit!!!!!!!!!");

		manager.onThreadStop();

		return;
	}
}
