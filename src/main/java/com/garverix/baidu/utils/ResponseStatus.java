package com.garverix.baidu.utils;

/**
 * HTTP响应状态
 * 
 */
public enum ResponseStatus {
	/** 正常返回服务器数据 */
	SERVER_RESPONSE,
	
	/** HTTP通信错误 */
	COMM_ERROR,
}
