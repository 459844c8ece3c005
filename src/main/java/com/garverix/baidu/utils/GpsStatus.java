/*
 * Enumerates GPS states, from unknown or disabled through searching to a position fix.
 */
package com.garverix.baidu.utils;

public enum GpsStatus {
	UNKNOW,
	DISABLED,
	SEARCHING,
	FIXED
}
