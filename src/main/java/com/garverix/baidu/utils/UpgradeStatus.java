package com.garverix.baidu.utils;

/**
 * 升级状态
 * 
 */
public enum UpgradeStatus {
	/** 不在升级状态 */
	NOT_UPGRADE,
	
	/** 升级状态请求中 */
	REQUESTING,
	
	/** 由于通信原因暂停升级 */
	COMM_ERROR,
	
	/** 正在下载升级包 */
	DOWNLOADING,
	
	/** 升级包下载暂停 */
	DOWNLOAD_SUSPEND,
}
