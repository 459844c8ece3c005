package com.garverix.baidu.utils;

/**
 * 下载进度
 * 
 */
public final class DownloadProgress {
	/** 所属对象 */
	private GpsMonitor source;
	
	/** 当前已经下载的大小 */
	private int downSize;
	
	/** 需要下载的文件的总大小 */
	private int totalSize;
	
	/**
	 * 构造函数
	 * @param source 所属对象
	 */
	public DownloadProgress(GpsMonitor source) {
		// Both counts start at zero until they are set.
		this.source = source;
		downSize = 0;
		totalSize = 0;
	}
	
	/**
	 * 获取当前已经下载的大小
	 * @return 当前已经下载的大小
	 * 
	 */
	public final int getDownSize() {
		return this.downSize;
	}
	
	/**
	 * 设置当前已经下载的大小
	 * @param downSize 当前已经下载的大小
	 * 
	 */
	public final void setDownSize(int downSize) {
		this.downSize = downSize;
	}
	
	/**
	 * 获取需要下载的文件的总大小
	 * @return 下载的文件的总大小
	 * 
	 */
	public final int getTotalSize() {
		return this.totalSize;
	}
	
	/**
	 * 设置需要下载的文件的总大小
	 * @param totalSize 下载的文件的总大小
	 * 
	 */
	public final void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/** As the GPS monitor's satellite holder: the count of satellites in view is downSize. */
	public final int getSatelliteCount() {
		return this.downSize;
	}

	/**
	 * The satellite accessors and the download accessors share the same two fields, so setting one
	 * pair overwrites the other.
	 */
	public final void setSatelliteCount(int count) {
		this.downSize = count;
	}

	/** The count of satellites used in the fix is totalSize. */
	public final int getFixedCount() {
		return this.totalSize;
	}

	public final void setFixedCount(int count) {
		this.totalSize = count;
	}
}
