/*
 * Routes each software-upgrade HTTP response by its request flag to the matching handler on
 * SoftUpgradeManager. Unknown flags get 1.
 */
package com.garverix.baidu.utils;

import org.apache.http.HttpResponse;

/**
 * 软件升级HTTP响应分发
 * 
 */
final class ResponseDispatcher implements ResponseCallback {
	private SoftUpgradeManager manager;

	ResponseDispatcher(final SoftUpgradeManager softUpgrade) {
		manager = softUpgrade;
	}

	@Override
	public final int onResponse(final String reqFlag,
			final ResponseStatus result, final HttpResponse httpResponse) {
		int retcode = 1;

		manager.logInfo("httpResponse->reqFlag:" + reqFlag);

		// reqFlag must be non-null, and these literals must match the flags SoftUpgradeManager
		// sends.
		if (reqFlag.equals("CMD_REGISTER")) {
			retcode = manager.handleRegisterResponse(result, httpResponse);
		} else if (reqFlag.equals("CMD_UPGRADE")) {
			retcode = manager.handleUpgradeResponse(result, httpResponse);
		}

		return retcode;
	}
}
