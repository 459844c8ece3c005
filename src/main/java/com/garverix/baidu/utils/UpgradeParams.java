package com.garverix.baidu.utils;

/**
 * 升级参数
 * 
 */
final class UpgradeParams {
	/** 软件升级管理器 */
	@SuppressWarnings("unused")
	private SoftUpgradeManager owner;

	/** 版本号 */
	private String version;

	/** 升级包Uri */
	private String uri;

	/** 当前已经下载的大小 */
	private long downSize;

	/** 需要下载的文件的总大小 */
	private long totalSize;

	/** 保存路径 */
	private String savePath;

	/**
	 * 构造函数
	 * @param softUpgrade 软件升级管理器
	 * 
	 */
	public UpgradeParams(final SoftUpgradeManager softUpgrade) {
		// A new task starts with no bytes and no total. downSize is both the resume offset and the
		// next write position. totalSize is set on each response as the saved bytes plus the
		// response length. savePath stays unset until setSavePath.
		owner = softUpgrade;
		downSize = 0;
		totalSize = 0;
		version = null;
		uri = null;
	}

	/**
	 * 获取软件版本号
	 * @return 软件版本号
	 * 
	 */
	public final String getVersion() {
		return this.version;
	}
	
	/**
	 * 设置软件版本号
	 * @param version 软件版本号
	 * 
	 */
	public final void setVersion(final String version) {
		this.version = version;
	}
	
	/**
	 * 获取升级包uri
	 * @return 升级包uri
	 * 
	 */
	public final String getUri() {
		return this.uri;
	}
	
	/**
	 * 设置升级包uri
	 * @param uri 升级包uri
	 * 
	 */
	public final void setUri(final String uri) {
		this.uri = uri;
	}
	
	/**
	 * 获取当前已经下载的大小
	 * @return 已下载大小
	 * 
	 */
	public final long getDownSize() {
		return this.downSize;
	}
	
	/**
	 * 设置当前已经下载的大小
	 * @param downSize 已下载大小
	 * 
	 */
	public final void setDownSize(final long downSize) {
		this.downSize = downSize;
	}
	
	/**
	 * 获取需要下载的文件的总大小
	 * @return 文件总大小
	 * 
	 */
	public final long getTotalSize() {
		return this.totalSize;
	}
	
	/**
	 * 设置需要下载的文件的总大小
	 * @param totalSize 文件总大小
	 * 
	 */
	public final void setTotalSize(final long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * 获取升级包文件保存路径
	 * @return 文件保存路径
	 * 
	 */
	public final String getSavePath() {
		return this.savePath;
	}

	/**
	 * 设置升级包文件保存路径
	 * @param savePath 文件保存路径
	 * 
	 */
	public final void setSavePath(final String savePath) {
		this.savePath = savePath;
	}
}
