/*
 * Measures how far a Baidu-converted position lies from a raw WGS84 position and applies that
 * difference to later GPS fixes. queryOffset refreshes the stored offsets at most once every 20
 * seconds, and applyOffset subtracts them from a copy of a Location. computeOffset makes the same
 * measurement without storing it. The offsets start at zero, so applyOffset returns an unchanged
 * copy until a query succeeds.
 */
package com.garverix.baidu.map;

import android.location.Location;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.garverix.baidu.App;
import com.garverix.baidu.utils.LogTag;

public final class LocationOffsetCorrector {

	private final int queryIntervalMillis = 20000;
	private double lonOffset = 0.0;
	private double latOffset = 0.0;
	private long lastQueryTime = 0;
	
	/**
	 * @return {lonOffset, latOffset} between the given WGS84 position and its decoded Baidu position
	 */
	public static double[] computeOffset(double longitude, double latitude) {
		// Degrees become integer microdegrees, truncated toward zero: 116.3975 becomes 116397500.
		int lonE6 = (int) (longitude * 1E6);
		int latE6 = (int) (latitude * 1E6);
	
		GeoPoint originalGeoPoint = new GeoPoint(latE6, lonE6);
		GeoPoint resultGeoPoint = CoordinateConvert.fromWgs84ToBaidu(originalGeoPoint);
		GeoPoint point = CoordinateConvert.bundleDecode(resultGeoPoint);
		
		if (null == point) {
			logMapAdjustDebug("queryAndReturnOffset->CoordinateConvert.bundleDecode return null;");
			return (new double[]{0.0, 0.0});
		} else{
			// The offset is the raw value minus the decoded one: with a decoded longitude of
			// 116409500, the offset is -0.012 degrees.
			double lonOffset = (lonE6 - point.getLongitudeE6()) / 1E6;
			double latOffset = (latE6 - point.getLatitudeE6()) / 1E6;
			return (new double[]{lonOffset, latOffset});
		}
	}	
	
	private static void logMapAdjust(String msg) {
		App.getInstance().getLogger().info(LogTag.MapAdjust, msg);
	}
	
	private static void logMapAdjustDebug(String msg) {
		App.getInstance().getLogger().debug(LogTag.MapAdjust, msg);
	}
	
	/**
	 * With lastQueryTime at 0, the next queryOffset call passes the interval check.
	 */
	public void resetQueryTime() {
		this.lastQueryTime = 0;
	}
		
	public boolean queryOffset(Location location) {
		if (null == location) {
			return false;
		}
		
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		logMapAdjust("queryOffset->lon:" + longitude + ", lat:" + latitude);
		
		long currentTime = System.currentTimeMillis();
		// Math.abs also lets a query through when the clock has gone back by 20 s or more.
		if (Math.abs(currentTime - lastQueryTime) >= queryIntervalMillis) {
			// The time is stored before converting, so a failed decode still starts a new 20 s
			// wait.
			this.lastQueryTime = currentTime;
			int lonE6 = (int) (longitude * 1E6);
			int latE6 = (int) (latitude * 1E6);

			GeoPoint originalGeoPoint = new GeoPoint(latE6, lonE6);
			GeoPoint resultGeoPoint = CoordinateConvert.fromWgs84ToBaidu(originalGeoPoint);
			GeoPoint point = CoordinateConvert.bundleDecode(resultGeoPoint);//解码为百度坐标点
		
			if (null == point) {
				// A null decode zeroes the offsets instead of keeping the earlier ones.
				this.lonOffset = 0.0;
				this.latOffset = 0.0;
				logMapAdjustDebug("QueryOffset->CoordinateConvert.bundleDecode return null;");
			} else {
				this.lonOffset = (lonE6 - point.getLongitudeE6()) / 1E6;
				this.latOffset = (latE6 - point.getLatitudeE6()) / 1E6;
				logMapAdjust("queryOffset->mLonOffset:" + lonOffset + ", mLatOffset:" + latOffset);
			}
		} else {
			logMapAdjust("queryOffset->Query tnterval too short.");
		}
		// Returns false on every path, including after a successful query.
		return false;
	}
	
	public Location applyOffset(Location ogGpsLocation) {
		if (null == ogGpsLocation) {
			return null;
		}
		// Works on a copy, so the passed Location is not modified. With the -0.012 offset above,
		// longitude 116.3975 becomes 116.4095.
		Location result = new Location(ogGpsLocation);
		result.setLongitude(ogGpsLocation.getLongitude() - lonOffset);
		result.setLatitude(ogGpsLocation.getLatitude() - latOffset);
		return result;
	}
}
