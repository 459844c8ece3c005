package com.garverix.baidu.utils;

/**
 * 重试请求
 * 
 */
final class RetryRunnable implements Runnable {
	private SoftUpgradeManager manager;

	RetryRunnable(final SoftUpgradeManager softUpgrade) {
		manager = softUpgrade;
	}

	@Override
	public final void run() {
		// A broken download goes on from the bytes already saved, not from where it first began.
		if (manager.downloadTask != null && manager.httpManager.hasRequest("CMD_UPGRADE")) {
			((HttpRequestItem) manager.httpManager.requestQueue.getFirst()).request.setHeader("Range",
					"bytes=" + manager.downloadTask.getDownSize() + "-");
		}
		// Resends whatever request is at the head of the queue, so the Range header above must be
		// set before this call.
		manager.httpManager.resendCurrent();

		return;
	}
}
