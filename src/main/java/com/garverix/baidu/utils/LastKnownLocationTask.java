/*
 * Loads the GPS provider's cached last known location into the monitor and then notifies its
 * observers. The location manager may return null when it has no cached fix, and that value is
 * passed on to updateLocation unchecked.
 */
package com.garverix.baidu.utils;

import android.location.LocationManager;

/**
 * 获取最后一次已知的GPS位置
 */
final class LastKnownLocationTask implements Runnable{
	
	/**
	 * 数据管理器对象
	 */
	private GpsMonitor manager;
	
	/**
	 * 构造函数
	 * @param manager 数据管理器对象
	 */
	LastKnownLocationTask(GpsMonitor manager) {
		this.manager = manager;
	}
	
	/**
	 * 取得最后一次已知的GPS位置并通知更新
	 */
	public final void run() {
		manager.updateLocation(
			manager.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		manager.notifyChanged();
	}
}
