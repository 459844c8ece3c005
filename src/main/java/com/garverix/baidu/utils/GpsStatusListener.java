/*
 * Turns GPS engine events into updates on the shared GpsMonitor. A first fix marks the monitor
 * fixed and notifies it. Each satellite status event recounts the visible satellites and those
 * used in the fix, then compares both counts with the monitor's satellite object. The satellite
 * listener is called only when either count differs. Start and stop events are only logged.
 */
package com.garverix.baidu.utils;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

/**
 * GPS状态变化事件监听类
 */
final class GpsStatusListener implements GpsStatus.Listener{
	
	/**
	 * 数据管理器对象
	 */
	private GpsMonitor manager;
	
	/**
	 * 构造函数
	 * @param manager 数据管理器
	 */
	GpsStatusListener(GpsMonitor manager) {
		this.manager = manager;
	}
	
	public final void onGpsStatusChanged(int event) {
		
		switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				GpsMonitor.logDebug("GPS_EVENT_STARTED");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				GpsMonitor.logDebug("GPS_EVENT_STOPPED");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				//通知gps首次定位成功
				GpsMonitor.logDebug("GPS_EVENT_FIRST_FIX");
				// The project's own GpsStatus type is written out in full because the platform
				// GpsStatus imported above has the same simple name.
				manager.setFixStatus(com.garverix.baidu.utils.GpsStatus.FIXED);
				manager.notifyChanged();
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				int satellites = 0;
				int satellitesForFixed = 0;
				// Passing null asks the location manager for a new status object instead of
				// refilling an existing one.
				GpsStatus status = manager.locationManager.getGpsStatus(null);
				
				Iterable<GpsSatellite> iters = status.getSatellites();
				for (Iterator<GpsSatellite> iterator = iters.iterator();
					iterator.hasNext();) {
					
					satellites++;
					GpsSatellite satellite = iterator.next();
					if (satellite.usedInFix()) {
						satellitesForFixed++;
					}
				}
				
				// The counting loop has already run, so a missing satellite object only skips the
				// comparison and the notification.
				if (manager.satellite == null) {
					GpsMonitor.logError("mSatellite is null");
					break;
				}
				
				// Example: 8 visible with 5 used, against a stored 8 and 4, differs in the fixed
				// count, so both counts are stored and the listener fires once.
				if (satellites != manager.satellite.getSatelliteCount() ||
					satellitesForFixed != manager.satellite.getFixedCount()) {
					
					manager.satellite.setSatelliteCount(satellites);
					manager.satellite.setFixedCount(satellitesForFixed);
					
					//通知GPS信号改变
					manager.satelliteListener.onSatelliteChanged(manager.satellite);
				}
				break;
			default:
				break;
		}
		
	}

}
