/*
 * Identifies the main screen's tabs, compared for example against MainActivity's current mode.
 */
package com.garverix.baidu;

public enum MainTab {
	MAP, MARKS, COMPASS, TRACKS, TRACKINFO, PICTURE, JOURNEY, MAX_REGISTER_COUNT;
}
