/*
 * Lists the kinds of track statistic that an info display can show.
 */
package com.garverix.baidu;

/**
 * 轨迹信息显示类型
 * 
 */
public enum InfoDisplayType {
	DURATION_TIME, MOVE_TIME, DISTANCE, SPEED, MAX_SPEED, AVE_SPEED, AVE_MOVING_SPEED, ALTITUDE, MAX_ALTITUDE, MIN_ALTITUDE;
}
