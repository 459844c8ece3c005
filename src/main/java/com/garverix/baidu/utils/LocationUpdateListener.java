/*
 * Maps location and provider callbacks onto the monitor's fix state. A real location marks the
 * monitor fixed, records the fix time and stores the position before notifying. Disabling or
 * enabling the GPS provider sets the state to disabled or searching. Callbacks for any other
 * provider are ignored, and status changes are only logged.
 */
package com.garverix.baidu.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * LocationManager事件监听类
 */
final class LocationUpdateListener implements LocationListener{
	
	/**
	 * 数据管理器对象
	 */
	private GpsMonitor manager;
	
	/**
	 * 构造函数
	 * @param manager 数据管理器
	 */
	LocationUpdateListener(GpsMonitor manager) {
		this.manager = manager;
	}
	
	/**
	 * 定位改变事件响应
	 */
	public final void onLocationChanged(Location location) {
		GpsMonitor.logDebug("onLocationChanged");
		
		if (location != null) {
			// 设置状态为gps定位成功
			manager.setFixStatus(GpsStatus.FIXED);
			// elapsedRealtime counts from boot, including sleep, and ignores wall-clock changes,
			// so intervals measured from lastFixTime never run backwards.
			manager.lastFixTime = SystemClock.elapsedRealtime();
			// 更新当前的位置信息
			manager.updateLocation(location);
			manager.notifyChanged();
		}
	}
	
	/**
	 * GPS定位功能关闭事件响应
	 */
	public final void onProviderDisabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			GpsMonitor.logDebug("onProviderDisabled");
			// Unlike a fix, provider changes only set the state and do not call notifyChanged.
			manager.setFixStatus(GpsStatus.DISABLED);
		}
	}

	/**
	 * GPS定位功能开启事件响应
	 */
	public final void onProviderEnabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			GpsMonitor.logDebug("onProviderEnabled");
			manager.setFixStatus(GpsStatus.SEARCHING);
		}
	}

	/**
	 * 系统状态变化事件响应
	 */
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			GpsMonitor.logDebug("onStatusChanged->status:" + status);
		}
	}

}
