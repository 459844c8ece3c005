package com.garverix.baidu;

/**
 * Fixed attribute id arrays; only garverix_baidu can be read outside this class.
 */
public final class AttrIds {
	private static int[] com_garverix_baidu_CompassView = { 0x7f010002,
			0x7f010003 };
	private static int[] com_garverix_baidu_DegreeProgressBar = {};
	public static final int[] garverix_baidu = { 0x7f010000, 0x7f010001 };
	private static int[] garverix_baidu_PointSurfaceView = { 0x7f010004,
			0x7f010005, 0x7f010006 };
}
