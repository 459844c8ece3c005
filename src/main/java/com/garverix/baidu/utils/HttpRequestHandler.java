/*
 * Runs on the worker looper and turns the manager's message codes into steps. Code 1 sends the
 * queue head, and code 2 resets status and sends the head again. Code 3 resets status and drops
 * the head, then sends the next item or, on an empty queue, quits the looper and clears
 * workerThread. Other codes are ignored.
 */
package com.garverix.baidu.utils;

import android.os.Handler;
import android.os.Message;

final class HttpRequestHandler extends Handler {

	private HttpThread thread;
	
	HttpRequestHandler(HttpThread thread) {
		super();
		this.thread = thread;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			thread.manager.sendRequest();
			return;

		case 2:
			thread.manager.logDebug("HTTP_RESEND_REQUEST");
			thread.manager.status = RequestStatus.NOTHING;
			break;
		case 3:
			thread.manager.logDebug("HTTP_SENDNEXT_REQUEST");
			thread.manager.status = RequestStatus.NOTHING;

			// Removal and the empty check share the manager's lock with downloadFile and postJson.
			// A request added concurrently then either follows in the queue or finds no worker and
			// starts one.
			synchronized (thread.manager) {
				if (thread.manager.requestQueue != null && thread.manager.requestQueue.size() != 0) {
					thread.manager.requestQueue.removeFirst();
				}

				if (thread.manager.requestQueue != null && thread.manager.requestQueue.size() == 0) {
					//Quit the looper thread; the next request starts a new worker
					thread.manager.logDebug("HTTP_SENDNEXT_REQUEST->request list is null");
					if (thread.manager.looper != null) {
						thread.manager.looper.quit();
					}
					thread.manager.workerThread = null;
					return;
				}
			}
			break;

		default:
			return;
		}
		thread.manager.sendRequest();
	}
}
