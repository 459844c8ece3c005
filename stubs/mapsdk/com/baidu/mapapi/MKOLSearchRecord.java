// Stand-in for the map SDK, written for this project: a city that offline map data exists for.
package com.baidu.mapapi;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** package size in bytes */
	public int size;
}
