/*
 * Checks for and downloads software upgrades. register posts device and version JSON, and upgrade
 * or resumeUpgrade downloads the package, continuing from the bytes already on disk. Responses
 * come back through ResponseDispatcher into handleRegisterResponse and handleUpgradeResponse.
 * These post delayed messages to UpgradeHandler, which calls the listeners and schedules retries
 * through RetryRunnable. upgradeStatus, downloadTask and commTimes are shared by those classes.
 * The SharedPreferences keys UpgradeVersion and UpgradeUri record which package a partial file
 * belongs to.
 */
package com.garverix.baidu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.garverix.baidu.App;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 软件升级管理类，包括监测是否有更新，下载升级包，断点续传等功能
 *
 * 此类支持检测软件版本更新，下载升级包，包括：获取软件升级信息，
 * 下载升级包，断点续传等功能。
 *
 */
public final class SoftUpgradeManager {
	/** 页面上下文 */
	private Context context;

	/** 系统参数 */
	private SharedPreferences prefs;

	/**
	 * The request flags are compared as literals in ResponseDispatcher and UpgradeHandler, so they
	 * must stay in step.
	 */
	private final String registerCmd = "CMD_REGISTER";

	private final String upgradeCmd = "CMD_UPGRADE";

	/** 调用成功 */
	private final int RESULT_SUCCESS = 1;
	/** 服务器无响应, 重试 */
	private final int RESULT_RETRY = 2;
	/**
	 * The response handlers return only RESULT_SUCCESS or RESULT_RETRY to the HTTP manager through
	 * ResponseDispatcher.
	 */
	private final int RESULT_FAILED = 3;
	private final int RESULT_WAIT = 4;

	/** 下载缓冲区长度 */
	private final int bufferSize = 4096;
	/** 重试次数上限 */
	private final int maxCommTimes = 2;
	/** 重清请求间隔 */
	private final int retryDelayMs = 30000;

	/** 升级状态 */
	UpgradeStatus upgradeStatus;
	/** 下载任务 */
	UpgradeParams downloadTask;

	/** 当前通信次数，超过最大次数是否关闭升级 */
	int commTimes;
	/** 升级请求重试任务 */
	Runnable retryRunnable;

	/** http请求管理 */
	HttpManager httpManager;

	/** 主消息处理器 */
	Handler handler;
	/** 升级消息监听器 */
	UpgradeListener upgradeListener;
	/** 下载消息监听器 */
	DownloadListener downloadListener;

	/**
	 * commTimes starts at 1 because UpgradeHandler allows a retry only while it is below 2. The
	 * HttpManager is given a ResponseDispatcher so that every response returns to this manager.
	 */
	public SoftUpgradeManager(Context context) {
		this.context = context;

		upgradeStatus = UpgradeStatus.NOT_UPGRADE;
		commTimes = 1;
		downloadTask = null;

		retryRunnable = new RetryRunnable(this);

		handler = new UpgradeHandler(this);
		upgradeListener = null;
		downloadListener = null;

		prefs = this.context.getSharedPreferences("SysParam", 0);

		httpManager = new HttpManager(new ResponseDispatcher(this));
	}

	/**
	 * 发送注册请求
	 * @param listener 升级消息监听器
	 * @return -1为发送请求失败，否则为请求管理器的返回值
	 *
	 */
	public final int register(final UpgradeListener listener) {
		// A register request already queued is refused before the listener is replaced, so the
		// pending request keeps its listener.
		int ret = 0;

		if (httpManager.hasRequest(registerCmd)) {
			logError("register->register request is exist!");
			return -1;
		}
		this.upgradeListener = listener;

		JSONObject params = new JSONObject();

		TelephonyManager tm = (TelephonyManager) 
				this.context.getSystemService(Context.TELEPHONY_SERVICE);
		
		try {
			params.put("SoftCode", "GarveRix_Baidu");

			// A missing device id is sent as the string "null".
			if (tm.getDeviceId() == null) {
				params.put("IMEI", "null");
			} else {
				params.put("IMEI", tm.getDeviceId());
			}

			params.put("VerCode", App.getInstance().getVersionCode());
			params.put("VerName", App.getInstance().getVersionName());

			Build bld = new Build();
			params.put("PhoneModel", bld.MODEL);

			params.put("SoftType", 0);

			// Resetting the count gives each new request its own retry allowance.
			commTimes = 1;
			// The server address comes from the RegisterUrl preference, with a built-in default.
			ret = httpManager.postJson(registerCmd,
					prefs.getString("RegisterUrl", "http://203.0.113.1:8000/"), params);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}

		return ret;
	}

	/**
	 * 检查已记录的升级包是否与给定的版本和uri一致
	 * @param version 版本号
	 * @param uri 升级包uri
	 * @return 0-否, 1-是, -1-正在升级中
	 *
	 */
	public final int checkUpgradeStatus(final String version,
			final String uri) {
		// Any active, suspended or failing upgrade returns -1 before the stored package is
		// compared.
		if (upgradeStatus != UpgradeStatus.NOT_UPGRADE) {
			return -1;
		}

		// Returns 1 only when both the stored version and the stored uri match.
		if (prefs.getString("UpgradeVersion", "").equals(version)
				&& prefs.getString("UpgradeUri", "").equals(uri)) {
			return 1;
		}

		return 0;
	}

	/**
	 * 发送升级请求
	 * @param version 版本号
	 * @param uri 升级包uri
	 * @param saveFile 文件路径
	 * @param listener 下载监听器
	 * @return -1为发送请求失败，否则为请求管理器的返回值
	 *
	 */
	public final int upgrade(String version, String uri, final String saveFile,
			final DownloadListener listener) {
		logInfo("upgrade->version:" + version + ", uri:" + uri);

		int ret = 0;

		// Only one upgrade request may be queued, and only from NOT_UPGRADE.
		if (httpManager.hasRequest(upgradeCmd)) {
			logError("upgrade->upgrade request is exist!");
			return -1;
		}

		if (upgradeStatus != UpgradeStatus.NOT_UPGRADE) {
			logError("upgrade->upgrading, status:" + upgradeStatus);
			return -1;
		}

		if (uri == null) {
			logError("upgrade->uri is null!!");
			return -1;
		}

		if (saveFile == null) {
			logError("saveFile is null");
			return -1;
		}

		upgradeStatus = UpgradeStatus.REQUESTING;
		downloadListener = listener;

		if (downloadTask != null) {
			downloadTask = null;
		}

		downloadTask = new UpgradeParams(this);
		downloadTask.setVersion(version);
		downloadTask.setUri(uri);
		downloadTask.setSavePath(saveFile);

		File file = new File(downloadTask.getSavePath());
		File fileDir = new File(file.getParent());
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				logError("Create dir failed!");
				return -1;
			}
		}

		// A saved file counts as a partial download only if the preferences name the same version
		// and uri; its length becomes the start offset. For example, 1000 bytes saved for the same
		// package makes downSize 1000, and the download restarts at that byte.
		if (file.exists()
				&& prefs.getString("UpgradeVersion", "").equals(version)
				&& prefs.getString("UpgradeUri", "").equals(uri)) {
			downloadTask.setDownSize(file.length());
		} else {
			// A stale file from another package is deleted, and the new version and uri are
			// recorded, so a later resume recognises this file.
			if (file.exists()) {
				file.delete();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UpgradeVersion", version);
			editor.putString("UpgradeUri", uri);
			editor.commit();
		}

		commTimes = 1;
		// downSize is passed as the offset the download starts from.
		ret = httpManager.downloadFile(upgradeCmd, uri,
				downloadTask.getDownSize());

		return ret;
	}

	/**
	 * 判断软件是否在升级状态中
	 * @return true表示正在升级，false表示不在升级
	 * 
	 */
	public final boolean isUpgrading() {
		// Requesting, downloading, a communication error and a suspension all count as upgrading.
		if (upgradeStatus == UpgradeStatus.NOT_UPGRADE) {
			return false;
		}

		return true;
	}

	/**
	 * 暂停软件升级
	 * 
	 */
	public final void suspendUpgrade() {
		logInfo("upgradeSuppend->mUpgStatus:" + upgradeStatus);

		// Cancelling the pending retry first keeps a delayed resend from reopening the connection
		// after it is closed.
		handler.removeCallbacks(retryRunnable);

		// The listener hears of a suspension only on the first transition; an idle or already
		// suspended manager sends no message. The download loop checks this status on each chunk
		// and stops reading.
		if (upgradeStatus != UpgradeStatus.NOT_UPGRADE
				&& upgradeStatus != UpgradeStatus.DOWNLOAD_SUSPEND) {
			upgradeStatus = UpgradeStatus.DOWNLOAD_SUSPEND;
			handler.sendMessageDelayed(
					handler.obtainMessage(3, UpgradeResult.DOWNLOAD_SUSPEND),
					200);
		}

		httpManager.close();

		return;
	}

	/**
	 * 重新开始软件升级
	 * @return -1为发送请求失败，否则为请求管理器的返回值
	 *
	 */
	public final int resumeUpgrade() {
		int ret = 0;

		logInfo("upgradeResume->mUpgStatus:" + upgradeStatus);

		// Resuming is allowed only from DOWNLOAD_SUSPEND; a COMM_ERROR status must be suspended
		// first.
		if (upgradeStatus != UpgradeStatus.DOWNLOAD_SUSPEND) {
			return -1;
		}

		// A suspension with no task left is treated as finished, and all state is reset.
		if (downloadTask == null) {
			closeUpgrade();
			return -1;
		}

		upgradeStatus = UpgradeStatus.REQUESTING;

		// The offset is taken again from the file length on disk rather than from the in-memory
		// count, using the same package check as upgrade.
		File file = new File(downloadTask.getSavePath());
		if (file.exists()
				&& prefs.getString("UpgradeVersion", "").equals(
						downloadTask.getVersion())
				&& prefs.getString("UpgradeUri", "").equals(
						downloadTask.getUri())) {
			downloadTask.setDownSize(file.length());
		} else {
			if (file.exists()) {
				file.delete();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UpgradeVersion", downloadTask.getVersion());
			editor.putString("UpgradeUri", downloadTask.getUri());
			editor.commit();
		}

		commTimes = 1;
		ret = httpManager.downloadFile(upgradeCmd, downloadTask.getUri(),
				downloadTask.getDownSize());

		return ret;
	}

	/**
	 * 获取当前升级状态
	 * @return 升级状态
	 *
	 */
	public final UpgradeStatus getUpgradeStatus() {
		return upgradeStatus;
	}

	/**
	 * 关闭软件升级
	 * 
	 */
	public final void closeUpgrade() {
		logInfo("SoftUpgrade close");

		handler.removeCallbacks(retryRunnable);

		// The handler checks both listeners for null, so messages already queued after this point
		// reach no caller.
		upgradeListener = null;
		downloadListener = null;

		upgradeStatus = UpgradeStatus.NOT_UPGRADE;
		downloadTask = null;

		httpManager.close();

		return;
	}

	int handleRegisterResponse(ResponseStatus result, HttpResponse httpResponse) {
		int ret = RESULT_SUCCESS;

		logInfo("regResponse");

		// Transport failures post message 2 with the register flag, and UpgradeHandler decides
		// whether to retry.
		if (result != ResponseStatus.SERVER_RESPONSE) {
			logInfo("httpResponse-> Comm error");
			handler.sendMessageDelayed(
					handler.obtainMessage(2, registerCmd), 200);

			return RESULT_RETRY;
		}

		if (httpResponse == null) {
			logInfo("httpResponse->Response is null");
			handler.sendMessageDelayed(
					handler.obtainMessage(2, registerCmd), 200);

			return RESULT_RETRY;
		}

		logInfo("httpResponse->StatusCode:"
				+ httpResponse.getStatusLine().getStatusCode());

		// A non-200 status ends the exchange without a message, so neither onRegisterSuccess nor
		// onRegisterFailed is called.
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			return RESULT_SUCCESS;
		}

		logInfo("httpResponse->Parse entity");

		HttpEntity entity = httpResponse.getEntity();

		// A missing body is reported as a communication error, though the method still returns
		// RESULT_SUCCESS.
		if (entity == null) {
			logInfo("httpResponse->entity is null");
			handler.sendMessageDelayed(handler.obtainMessage(2, registerCmd), 200);

			return ret;
		}

		try {
			InputStream is = entity.getContent();
			String resultString = streamToString(is);
			is.close();

			logInfo("resultString:" + resultString);

			JSONObject jsonObject = new JSONObject(resultString);

			// The parsed JSON goes to UpgradeHandler as message 1, which reads the new-version
			// fields.
			handler.sendMessageDelayed(
					handler.obtainMessage(1, jsonObject), 200);

			return ret;
		} catch (IllegalStateException e) {
			logError("IllegalStateException:" + e.getMessage());
		} catch (IOException e) {
			logError("IOException:" + e.getMessage());
		} catch (JSONException e) {
			logError("JSONException:" + e.getMessage());
		}

		// Reached only after a read or parse exception; the failure is reported as message 2 for a
		// possible retry.
		handler.sendMessageDelayed(
				handler.obtainMessage(2, registerCmd), 200);

		return ret;
	}

	/**
	 * Each line is followed by "\n", including the last. On an IOException the text read so far is
	 * returned, and if that text does not parse, the caller reports a communication error.
	 */
	private static String streamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			logError("convertStreamToString->IOException:" + e.getMessage());

			return sb.toString();
		}

		return sb.toString();
	}

	final int handleUpgradeResponse(ResponseStatus result, HttpResponse httpResponse) {
		int ret = RESULT_SUCCESS;

		logInfo("upgResponse");

		// Transport failures post message 2 with the upgrade flag, and a retry resends the request
		// from the bytes already saved.
		if (result != ResponseStatus.SERVER_RESPONSE) {
			logInfo("upgResponse-> Comm error");
			handler.sendMessageDelayed(handler.obtainMessage(2, upgradeCmd), 200);

			return RESULT_RETRY;
		}

		if (httpResponse == null) {
			logInfo("upgResponse->Response is null");
			handler.sendMessageDelayed(handler.obtainMessage(2, upgradeCmd), 200);

			return RESULT_RETRY;
		}

		logInfo("upgResponse->StatusCode:" +
				httpResponse.getStatusLine().getStatusCode());

		// Any error status (404, a server error, a range it can't serve) fails the download
		// instead of writing the error body into the package.
		if (httpResponse.getStatusLine().getStatusCode() >= 400) {
			handler.sendMessageDelayed(
					handler.obtainMessage(3, UpgradeResult.DOWNLOAD_FAIL),
					200);

			return ret;
		}

		// A suspension that arrives before the body is read returns without a message;
		// suspendUpgrade has already notified the listener.
		if (upgradeStatus == UpgradeStatus.DOWNLOAD_SUSPEND) {
			logInfo("download suppend");

			return RESULT_RETRY;
		}

		// Storage that cannot be written suspends the download instead of failing it, so
		// resumeUpgrade can carry on later.
		if (!App.isExternalWritable()) {
			handler.sendMessageDelayed(
					handler.obtainMessage(3, UpgradeResult.DOWNLOAD_SUSPEND),
					200);

			return RESULT_RETRY;
		}

		upgradeStatus = UpgradeStatus.DOWNLOADING;

		HttpEntity entity = httpResponse.getEntity();
		logInfo("ContentLength:" + entity.getContentLength());

		// With no content length (-1) the body is read to its end.
		long contentLength = entity.getContentLength();
		// A resumed response carries only the remaining bytes, so the total adds the saved size:
		// 1000 saved and a length of 4000 give 5000. With a length of -1 and nothing saved the
		// total is -1, so the check below treats any end of stream as complete.
		downloadTask.setTotalSize(contentLength + downloadTask.getDownSize());

		try {
			BufferedInputStream bis = new BufferedInputStream(entity.getContent());

			byte buf[] = new byte[bufferSize];
			int numRead = 0;

			RandomAccessFile file = 
					new RandomAccessFile(downloadTask.getSavePath(), "rw");

			logInfo("start read data, downsize:" + downloadTask.getDownSize()
					+ ", totalSize:" + downloadTask.getTotalSize());

			// Seeking to the saved size appends new bytes after the partial file; "rw" mode
			// creates the file if it is missing.
			file.seek(downloadTask.getDownSize());
			while(contentLength < 0 || downloadTask.getDownSize() < downloadTask.getTotalSize()) {
				if (upgradeStatus == UpgradeStatus.DOWNLOAD_SUSPEND) {
					break;
				}

				numRead = bis.read(buf);
				if (numRead == -1) {
					logInfo("read data error");
					break;
				}

				file.write(buf, 0, numRead);
				// One progress message of at most 4096 bytes is posted per chunk, each holding the
				// counts as they stood when it was posted.
				downloadTask.setDownSize(downloadTask.getDownSize() + numRead);

				Message msg = handler.obtainMessage(4);

				Bundle bundle = new Bundle();
				bundle.putLong("DownSize", downloadTask.getDownSize());
				bundle.putLong("TotalSize", downloadTask.getTotalSize());
				msg.setData(bundle);

				handler.sendMessageDelayed(msg, 200);
			}

			logInfo("end read data");

			bis.close();
			file.close();

			// If the status is still DOWNLOADING, a short body asks for a retry, which resumes at
			// the new downSize. A full body reports success. Any other status means the download
			// was suspended, and no message is sent.
			if (upgradeStatus == UpgradeStatus.DOWNLOADING) {
				if (downloadTask.getDownSize() < downloadTask.getTotalSize()) {
					handler.sendMessageDelayed(
							handler.obtainMessage(2, upgradeCmd), 200);
					ret = RESULT_RETRY;
				} else {
					handler.sendMessageDelayed(
							handler.obtainMessage(3,
									UpgradeResult.DOWNLOAD_SUCCESS), 200);
				}
			} else {
				ret = RESULT_RETRY;
			}

			return ret;
		} catch (IllegalStateException e) {
			logError("IllegalStateException:" + e.getMessage());
			handler.sendMessageDelayed(handler.obtainMessage(2, upgradeCmd), 200);
			ret = RESULT_RETRY;
		} catch (IOException e) {
			logError("IOException:" + e.getMessage());
			handler.sendMessageDelayed(handler.obtainMessage(2, upgradeCmd), 200);
			ret = RESULT_RETRY;
		}

		return ret;
	}

	/**
	 * Writes to the application logger under the SoftUpgrade tag; it is static so that
	 * streamToString can use it.
	 */
	static void logInfo(String info) {
		App.getInstance().getLogger().info(LogTag.SoftUpgrade, info);

		return;
	}

	static void logError(String error) {
		App.getInstance().getLogger().error(LogTag.SoftUpgrade, error);

		return;
	}
}
