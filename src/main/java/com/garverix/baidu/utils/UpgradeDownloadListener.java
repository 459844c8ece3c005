/*
 * Reports an upgrade download to the user through UpgradeService. Progress becomes a notification
 * percentage, and a finished download opens the package installer on the saved file.
 */
package com.garverix.baidu.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class UpgradeDownloadListener implements DownloadListener {

	private UpgradeService service;
	
	UpgradeDownloadListener(UpgradeService service) {
		this.service = service;
	}
	
	@Override
	public final void onProgress(long loadedSize, long totalSize) {
		// Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200 / 2048 =
		// 25.
		int percent = (int)(loadedSize * 100 / totalSize);
		service.updateNotification(percent);
	}

	@Override
	public final void onResult(UpgradeResult ret, String saveFile) {
		UpgradeService.logMessage("downloadResult->" + ret);
		
		switch (ret) {
		case DOWNLOAD_SUCCESS:
			service.notificationManager.cancel(100);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
   			// NEW_TASK is needed to start an activity from a service context.
   			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(saveFile)), "application/vnd.android.package-archive");
			service.startActivity(intent);
			service.handler.sendMessageDelayed(service.handler.obtainMessage(1), 200);
			break;
		case DOWNLOAD_FAIL:
			service.notificationManager.cancel(100);
			service.handler.sendMessageDelayed(service.handler.obtainMessage(1), 200);
			break;
		case DOWNLOAD_SUSPEND:
			// The notification text comes from the controller's status, not from ret.
			service.updateNotification(0);
			break;
		}
		// Runs for every result and ends the wake lock taken when the download started.
		service.releaseWakeLock();
	}
}
