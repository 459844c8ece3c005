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
		manager.httpManager.resendCurrent();

		return;
	}
}
