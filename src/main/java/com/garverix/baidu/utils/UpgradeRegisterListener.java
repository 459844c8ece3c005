/*
 * Handles the upgrade check's outcome. It broadcasts success or failure to the app and releases
 * the service's wake lock. On success with a new version, it asks the user to confirm, starts the
 * download directly or does nothing, as checkUpgradeStatus decides.
 */
package com.garverix.baidu.utils;

import android.content.Intent;

final class UpgradeRegisterListener implements UpgradeListener {
	private UpgradeService service;
	
	UpgradeRegisterListener(UpgradeService service) {
		this.service = service;
	}
	
	@Override
	public final void onRegisterSuccess(String newVer, String newApk, String verRemarks, boolean showAD) {
		UpgradeService.logMessage("regResult->newVer:" + newVer + ", newApk:" + newApk + ", displayAD:" + showAD);
		Intent intent = new Intent("intent.extra.outdoortrakcer.baidu.REGISTER_PESPOND");
		intent.putExtra("RegSuccess", true);
		intent.putExtra("ShowAD", showAD);
		service.sendBroadcast(intent);
		
		service.releaseWakeLock();
		
		// Without both a version and an APK URI there is nothing to fetch, so the upgrade session
		// is closed.
		if (newApk != null && newVer != null) {
			/* confirm to user. */
			int ret = service.upgradeController.checkUpgradeStatus(newVer, newApk);
			UpgradeService.logMessage("isUpgrading:" + ret);
			switch (ret) {
			case 0:
				Intent confirmIntent = new Intent("intent.extra.outdoortrakcer.baidu.UPGRADE_CONFIRM");
				// These extra keys match the ones UpgradeService reads for its UPGRADE action, so
				// the values can be sent back unchanged with that action.
				confirmIntent.putExtra("Version", newVer);
				confirmIntent.putExtra("Uri", newApk);
				confirmIntent.putExtra("VersionRemark", verRemarks);
				service.sendBroadcast(confirmIntent);
				break;
			case 1:
				service.downloadUpgrade(newVer, newApk);
				break;
			case -1:
			default:
				break;
			}
		} else {
			service.upgradeController.closeUpgrade();
		}
	}

	@Override
	public final void onRegisterFailed() {
		Intent intent = new Intent("intent.extra.outdoortrakcer.baidu.REGISTER_PESPOND");
		intent.putExtra("RegSuccess", false);
		intent.putExtra("ShowAD", false);
		service.sendBroadcast(intent);

		service.releaseWakeLock();
	}
}
