// Stand-in for the map SDK, written for this project: the download state of one offline city.
package com.baidu.mapapi;

public class MKOLUpdateElement {
	/** status values: 0 undefined, 1 downloading, 2 waiting, 3 paused, 4 finished */
	public static final int UNDEFINED = 0, DOWNLOADING = 1, WAITING = 2, SUSPENDED = 3, FINISHED = 4;

	public int cityID;
	public String cityName;
	/** package size in bytes */
	public int size;
	/** percent downloaded, 0-100 */
	public int ratio;
	public int status;
	/** a newer package exists for a finished city */
	public boolean update;
	/** city centre */
	public GeoPoint geoPt;
}
