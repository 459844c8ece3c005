// Stand-in for the map SDK, written for this project: reports of MKOfflineMap.
package com.baidu.mapapi;

public interface MKOfflineMapListener {
	/** type MKOfflineMap.TYPE_DOWNLOAD_UPDATE: state is the city id; TYPE_NEW_OFFLINE: state is the count of new packages. */
	void onGetOfflineMapState(int type, int state);
}
