package com.garverix.baidu.utils;

/**
 * HTTP通信方法
 * 
 */
enum HttpMethod {
	/** POST请求 */
	POST,

	/** GET请求 */
	GET,

	/** 文件下载 */
	DOWNLAD,
}
