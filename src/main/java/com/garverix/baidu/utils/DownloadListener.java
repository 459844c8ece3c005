/*
 * Callback contract for a download: progress in bytes, then a result with the saved file path.
 */
package com.garverix.baidu.utils;

public interface DownloadListener {
	public void onProgress(long loadedSize, long totalSize);
	public void onResult(UpgradeResult ret, String saveFile);
}
