package com.garverix.baidu.utils;

/**
 * 下载结果
 * 
 */
public enum UpgradeResult {
	/** 下载成功 */
	DOWNLOAD_SUCCESS,

	/** 下载失败 */
	DOWNLOAD_FAIL,

	/** 下载暂停 */
	DOWNLOAD_SUSPEND,
}
