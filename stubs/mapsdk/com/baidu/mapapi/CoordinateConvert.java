// Stand-in for the map SDK, written for this project. The stand-in MapView draws plain WGS84
// coordinates, so the conversion keeps the point unchanged (the caller's offset comes out as 0).
package com.baidu.mapapi;

public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point == null ? null : new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}

	/** Decodes what fromWgs84ToBaidu returned into a map point. */
	public static GeoPoint bundleDecode(GeoPoint encoded) {
		return encoded;
	}
}
