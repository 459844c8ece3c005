/*
 * Runs SoftUpgradeManager's messages on this handler's looper and turns them into state changes
 * and listener calls. Message 1 carries the register JSON, message 2 the flag of a request that
 * failed, message 3 a download result, and message 4 progress counts in a Bundle. Retries go
 * through the manager's retryRunnable and its commTimes count.
 */
package com.garverix.baidu.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主消息处理器
 * 
 */
final class UpgradeHandler extends Handler{
	private SoftUpgradeManager manager;

	UpgradeHandler(final SoftUpgradeManager softUpgrade) {
		manager = softUpgrade;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
			case 1: // 注册结果
				JSONObject jsonResult = (JSONObject) msg.obj;
				try {
					String newVersion = null;
					String url = null;
					String remark = null;

					// New-version fields are read only when NewAPK is present; NewVer is then
					// required, and its absence is logged without calling the listener. DisplayAD
					// defaults to true.
					if (jsonResult.has("NewAPK")) {
						newVersion = jsonResult.getString("NewVer");
						url = jsonResult.getString("NewAPK");

						if (jsonResult.has("VersionRemark")) {
							remark = jsonResult.getString("VersionRemark");
						}
					}

					boolean displayAD = true;
					if (jsonResult.has("DisplayAD")) {
						displayAD = jsonResult.getBoolean("DisplayAD");
					}

					if (manager.upgradeListener != null) {
						manager.upgradeListener.onRegisterSuccess(
								newVersion, url, remark, displayAD);
					}
				} catch (JSONException e) {
					manager.logError("JSONException:" + e.getMessage());
				}

				break;
			case 2: // 通信错误
				manager.logInfo("COMM_ERROR->mCurCommTimes:" + manager.commTimes);
				// Errors for a suspended download are dropped, so no retry follows a suspension.
				if (msg.obj.equals("CMD_UPGRADE")
						&& manager.upgradeStatus == UpgradeStatus.DOWNLOAD_SUSPEND) {
					break;
				}

				// With commTimes at 1, a retry is posted after 1 × 30000 ms and the count becomes
				// 2. The next failure finds 2, resets the count to 1 and gives up: a download is
				// suspended, and a registration reports failure and is closed. Each request is
				// therefore retried once.
				if (manager.commTimes < 2) {
					manager.handler.postDelayed(manager.retryRunnable,
							manager.commTimes * 30000);
					manager.commTimes++;
					if (msg.obj.equals("CMD_UPGRADE")) {
						// COMM_ERROR keeps isUpgrading true while the retry is pending.
						manager.upgradeStatus = UpgradeStatus.COMM_ERROR;
					}
				} else {
					manager.commTimes = 1;

					if (msg.obj.equals("CMD_UPGRADE")) {
						manager.suspendUpgrade();
					} else if (msg.obj.equals("CMD_REGISTER")) {
						if (manager.upgradeListener != null) {
							manager.upgradeListener.onRegisterFailed();
						}
						manager.closeUpgrade();
					}
				}

				break;
			case 4: // 下载进度
				if (manager.downloadListener != null) {
					Bundle bundle = msg.getData();
					manager.downloadListener.onProgress(
							bundle.getLong("DownSize"),
							bundle.getLong("TotalSize"));
				}

				break;
			case 3: // 下载结果
				UpgradeResult result = (UpgradeResult) msg.obj;
				manager.logInfo("DOWNLOAD_RESULT->result:" + result);
				// Success and failure return the manager to NOT_UPGRADE so that upgrade can start
				// again. A suspension also cancels any pending retry, so a queued resend cannot
				// restart the download.
				switch (result) {
					case DOWNLOAD_SUCCESS:
						manager.upgradeStatus = UpgradeStatus.NOT_UPGRADE;
						manager.httpManager.close();
						break;
					case DOWNLOAD_FAIL:
						manager.upgradeStatus = UpgradeStatus.NOT_UPGRADE;
						manager.httpManager.close();
						break;
					case DOWNLOAD_SUSPEND:
						manager.upgradeStatus = UpgradeStatus.DOWNLOAD_SUSPEND;
						manager.handler.removeCallbacks(manager.retryRunnable);
						manager.httpManager.close();
						break;
					default:
						break;
				}

				// The listener receives the result together with the task's save path.
				if (manager.downloadListener != null) {
					manager.downloadListener.onResult(result,
							manager.downloadTask.getSavePath());
				}

				break;
			default:
				break;
		}

		super.handleMessage(msg);

		return;
	}
}
