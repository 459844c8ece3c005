/*
 * States of an HTTP request: none pending, or one in progress.
 */
package com.garverix.baidu.utils;

/**
 * HTTP请求状态
 */
enum RequestStatus {
	NOTHING,
	REQUESTING,
}
