package com.garverix.baidu;

/**
 * 轨迹应用模式
 * 
 */
public enum TrackMode {
	/**
	 * Tracker state: live monitoring, recording, paused recording or browsing a saved track.
	 */
	MODE_GPS_MONITORING , MODE_RECORDING, MODE_RECORD_PAUSE , MODE_BROWSE;
}
