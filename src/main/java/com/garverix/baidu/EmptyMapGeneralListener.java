/*
 * Implements the map SDK's general listener with two callbacks that ignore the network and
 * permission error codes they receive.
 */
package com.garverix.baidu;

import com.baidu.mapapi.MKGeneralListener;

/**
 * 百度地图SDK的一般事件监听接口，主要处理网络和授权信息。
 * 不进行任何处理。
 */
final class EmptyMapGeneralListener implements MKGeneralListener {
    
	/**
	 * 百度地图SDK中的网络状态变化事件监听。
	 * 为空函数
	 */
	@Override
	public void onGetNetworkState(int iError) {
		return;
	}

	/**
	 * 百度地图SDK中的APK授权信息变化事件监听。
	 * 为空函数
	 */
	@Override
	public void onGetPermissionState(int iError) {
		return;
	}

}
