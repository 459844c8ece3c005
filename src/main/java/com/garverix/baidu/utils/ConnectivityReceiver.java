package com.garverix.baidu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garverix.baidu.App;

/**
 * Suspends the upgrade download when the network or the SD card goes away, and resumes a
 * suspended one when both are back.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

	private UpgradeService service;

	ConnectivityReceiver(UpgradeService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		UpgradeService.logMessage("onReceive:" + intent.getAction());
		// Broadcasts that arrive while there is no upgrade controller are ignored.
		if (service.upgradeController == null) {
			return;
		}
		if (service.app.getStorageManager().isAvailable() && App.isExternalWritable()) {
			// The notification is updated and the wake lock taken only when resumeUpgrade returns
			// 0.
			if (service.upgradeController.resumeUpgrade() == 0) {
				service.updateNotification(0);
				service.acquireWakeLock();
			}
		} else if (service.upgradeController.isUpgrading()) {
			service.upgradeController.suspendUpgrade();
		}
	}
}
