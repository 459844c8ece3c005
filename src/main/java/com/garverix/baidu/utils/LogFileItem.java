package com.garverix.baidu.utils;

/**
 * 日志文件
 * 
 */
public final class LogFileItem {
	/** 文件名 */
	String fileName;

	/** 被选中 */
	boolean checked;
}
