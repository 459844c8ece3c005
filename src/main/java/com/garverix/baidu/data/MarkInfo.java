/*
 * Holds one recorded GPS point and moves it between the t_mark_info table, Android Location
 * objects and display text. Each read path (lastLocation, loadById, findByTrackTime) runs raw SQL
 * through the app database and copies the current cursor row into the fields column by column.
 * saveMark builds an insert statement, then queries the newest row with the same track time to
 * learn the id the database generated. Text values go through escapeSql before being placed in
 * quotes, while numbers are appended as Java prints them. Raw and calibrated coordinates are both
 * stored: lastLocation can pick either pair, and toLocation uses only the raw one.
 */
package com.garverix.baidu.data;

import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;
import com.garverix.baidu.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GPS定位点
 */
public class MarkInfo {

    // ID
    protected int markId;

    // 轨迹时间
    protected String trackTime;

    // 定位时间
    protected String markTime;

    // 定位类型
    protected int markType;

    // 经度
    protected double longitude;

    // 纬度
    protected double latitude;

    // 校准经度
    protected double calibrationLongitude;

    // 校准纬度
    protected double calibrationLatitude;

    // 精度
    protected float accuracy;

    // 速度
    protected float speed;

    // 高度
    protected double altitude;

    // 距离
    protected float distance;

    /**
     * 构造
     */
    public MarkInfo() {
        // Every field starts at zero or null; markId stays 0 until saveMark, a load or setMarkId
        // assigns a row id.
        markId = 0;
        trackTime = null;
        markTime = null;
        markType = 0;
        longitude = 0;
        latitude = 0;
        calibrationLongitude = 0;
        calibrationLatitude = 0;
        accuracy = 0;
        speed = 0;
        altitude = 0;
        distance = 0;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Methods

    /**
     * 获取最近的点
     * 
     * @return 最近的点
     */
    public static Location lastLocation(boolean offset) {
        // Sorting by id descending with limit 1 selects the single row with the highest id.
        String sql = "select * from t_mark_info order by id desc limit "
                + String.valueOf(1);
        // A null cursor or an empty table leaves startLoc null, so callers must handle a null
        // result.
        Cursor cursor = App.getInstance().getDatabase().query(sql);
        Location startLoc = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                MarkInfo mark = fromCursor(cursor);
                startLoc = new Location(LocationManager.GPS_PROVIDER);
                startLoc.setLongitude(mark.getLongitude());
                // With offset the position comes from the calibrated pair, which overwrites the
                // raw longitude set just above; only the raw branch copies altitude, while
                // accuracy and speed are copied in both cases.
                if (offset) {
                    startLoc.setLatitude(mark.calibrationLatitude);
                    startLoc.setLongitude(mark.calibrationLongitude);
                } else {
                    startLoc.setLatitude(mark.getLatitude());
                    startLoc.setAltitude(mark.getAltitude());
                }
                startLoc.setAccuracy(mark.accuracy);
                startLoc.setSpeed(mark.getSpeed());
            }
            cursor.close();
        }
        return startLoc;
    }

    /**
     * 根据ID读取数据
     * 
     * @param rawId
     *            记录ID
     * @param mark
     *            数据实例
     * @return 加载成功返回true
     */
    public static boolean loadById(long rawId, MarkInfo mark) {
        // The id is concatenated into the SQL as a number; when a row is found it is copied field
        // by field into mark and true is returned, otherwise false.
        String sql = "select * from t_mark_info where id=" + rawId;
        Cursor cursor = App.getInstance().getDatabase().query(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (mark == null) {
                    mark = new MarkInfo();
                }

                // Columns are looked up by name, so this mapping must stay in step with fromCursor
                // and with the table's column names.
                mark.markId = cursor.getInt(cursor.getColumnIndex("id"));
                mark.trackTime = cursor.getString(cursor
                        .getColumnIndex("track_time"));
                mark.markTime = cursor.getString(cursor
                        .getColumnIndex("mark_time"));
                mark.markType = cursor.getInt(cursor.getColumnIndex("mark_type"));
                mark.setLongitude(cursor.getDouble(cursor
                        .getColumnIndex("longitude")));
                mark.setLatitude(cursor.getDouble(cursor
                        .getColumnIndex("latitude")));
                mark.calibrationLongitude = cursor.getDouble(cursor
                        .getColumnIndex("calibration_longitude"));
                mark.calibrationLatitude = cursor.getDouble(cursor
                        .getColumnIndex("calibration_latitude"));
                mark.accuracy = cursor.getFloat(cursor
                        .getColumnIndex("accuracy"));
                mark.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
                mark.setAltitude(cursor.getDouble(cursor
                        .getColumnIndex("altitude")));
                mark.setDistance(cursor.getFloat(cursor
                        .getColumnIndex("distance")));
                // The cursor is closed on both the found and the not-found path before returning.
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * 保存数据
     * 
     * @param mark
     *            数据实例
     */
    public static void saveMark(MarkInfo mark) {
        // The column list and the value list must keep the same order: eleven columns, with the
        // two time strings quoted and escaped and the nine numbers appended unquoted. id is not
        // listed, so the database assigns it. A null time string is appended by StringBuilder as
        // the text null inside the quotes.
        StringBuilder strBuilder = new StringBuilder();
        AppDatabase am = App.getInstance().getDatabase();
        strBuilder
                .append("insert into t_mark_info(")
                .append("'track_time','mark_time','mark_type','longitude','latitude','calibration_longitude','calibration_latitude','accuracy','speed','altitude','distance'")
                .append(")")
                .append(" values ")
                .append("(")
                .append("'")
                .append(escapeSql(mark.trackTime))
                .append("'")
                .append(",")
                .append("'")
                .append(escapeSql(mark.markTime))
                .append("'")
                .append(",")
                .append(mark.markType)
                .append(",")
                .append(mark.getLongitude())
                .append(",")
                .append(mark.getLatitude())
                .append(",")
                .append(mark.calibrationLongitude)
                .append(",")
                .append(mark.calibrationLatitude)
                .append(",")
                .append(mark.accuracy)
                .append(",")
                .append(mark.getSpeed())
                .append(",")
                .append(mark.getAltitude())
                .append(",")
                .append(mark.getDistance())
                .append(")");
        // 执行SQL语句，并判断是否执行成功
        if (am.execSql(strBuilder.toString())) { // 插入成功

            // 查询新插入记录的ID
            strBuilder.delete(0, strBuilder.length());
            // After a successful insert, the newest row with the same track_time is taken as the
            // one just written and its id is copied into mark.markId; if the insert fails or no
            // row matches, markId keeps its previous value.
            strBuilder.append("select id from t_mark_info");
            strBuilder.append(" where ");
            strBuilder.append("track_time='").append(escapeSql(mark.trackTime))
                    .append("'");
            strBuilder.append(" order by id desc limit 1");

            Cursor cursor = am.query(strBuilder.toString());
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    // Column 0 is id, the only column this query selects.
                    mark.markId = cursor.getInt(0);
                    cursor.close();
                }
                cursor.close();
            }
        }
    }

    /**
     * 从Cursor中创建GPS定位点
     * 
     * @param cursor
     *            Cursor
     * @return GPS定位点
     */
    public static MarkInfo fromCursor(Cursor cursor) {
        // Reads only the row the cursor currently points at and neither moves nor closes it;
        // positioning and closing stay with the caller.
        if (cursor == null) {
            return null;
        }

        MarkInfo mark = new MarkInfo();
        mark.markId = cursor.getInt(cursor.getColumnIndex("id"));
        mark.trackTime = cursor.getString(cursor.getColumnIndex("track_time"));
        mark.markTime = cursor.getString(cursor.getColumnIndex("mark_time"));
        mark.markType = cursor.getInt(cursor.getColumnIndex("mark_type"));
        mark.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        mark.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        mark.calibrationLongitude = cursor.getDouble(cursor
                .getColumnIndex("calibration_longitude"));
        mark.calibrationLatitude = cursor.getDouble(cursor
                .getColumnIndex("calibration_latitude"));
        mark.accuracy = cursor.getFloat(cursor.getColumnIndex("accuracy"));
        mark.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
        mark.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
        mark.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
        return mark;
    }

    /**
     * 转义SQL字符串中的单引号，null保持不变
     * 
     * @param value
     *            字符串
     * @return 转义后的字符串
     */
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its SQL string literal, for example
        // it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据轨迹时间查询数据
     * 
     * @param trackTime
     *            轨迹时间
     * @return GPS定位点数据
     */
    public static MarkInfo findByTrackTime(String trackTime) {
        // Only rows with mark_type 4 and the given track time are considered, and the one with the
        // highest id is returned.
        String sql;
        Cursor cursor;

        // 生成SQL语句
        sql = "select * from t_mark_info where track_time='" + escapeSql(trackTime)
                + "' and mark_type=4"
                + " order by id desc limit 1";

        // 根据轨迹时间从数据库里面查询记录
        cursor = App.getInstance().getDatabase().query(sql);
        // Null is returned both when the query gives no cursor and when no row matches; the cursor
        // is closed before returning.
        if (cursor != null) {
            MarkInfo location = null;

            if (cursor.moveToFirst()) {
                location = fromCursor(cursor);
            }

            cursor.close();
            return location;
        }
        return null;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @param speed
     *            the speed to set
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @param distance
     *            the distance to set
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * @param markId
     *            the markId to set
     */
    public final void setMarkId(int markId) {
        this.markId = markId;
    }

    /**
     * @return the speed
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * @param altitude
     *            the altitude to set
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * @param accuracy
     *            the accuracy to set
     */
    public final void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @param markType
     *            the markType to set
     */
    public final void setMarkType(int markType) {
        this.markType = markType;
    }

    /**
     * @return the altitude
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * @param calibrationLongitude
     *            the calibrationLongitude to set
     */
    public final void setCalibrationLongitude(double calibrationLongitude) {
        this.calibrationLongitude = calibrationLongitude;
    }

    /**
     * @param trackTime
     *            the trackTime to set
     */
    public final void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }

    /**
     * @return the distance
     */
    public float getDistance() {
        return distance;
    }

    /**
     * @param calibrationLatitude
     *            the calibrationLatitude to set
     */
    public final void setCalibrationLatitude(double calibrationLatitude) {
        this.calibrationLatitude = calibrationLatitude;
    }

    /**
     * 格式化时间
     * 
     * @param format
     *            时间格式化
     * @return String 定位时间字符串
     */
    public final String formatMarkTime(String format) {
        if (markTime == null) {
            return null;
        }

        String dateTimePattern;
        if (format == null) {
            dateTimePattern = App.getDateTimePattern();
        } else {
            dateTimePattern = format;
        }

        // markTime is always parsed with this fixed pattern; the same formatter is then switched
        // to the requested pattern, or to App.getDateTimePattern() when format is null, to produce
        // the output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date markDate;
        try {
            markDate = sdf.parse(markTime);
            // applyLocalizedPattern reads the pattern with the formatter locale's own pattern
            // letters rather than the standard ones.
            sdf.applyLocalizedPattern(dateTimePattern);
            return sdf.format(markDate);
        } catch (ParseException e) {
            // An unparsable markTime is logged and yields null, the same result as a null
            // markTime.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param markTime
     *            the markTime to set
     */
    public final void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    /**
     * @return the markId
     */
    public final int getMarkId() {
        return markId;
    }

    /**
     * @return the trackTime
     */
    public final String getTrackTime() {
        return trackTime;
    }

    /**
     * @return the markTime
     */
    public final String getMarkTime() {
        return markTime;
    }

    /**
     * @return the markType
     */
    public final int getMarkType() {
        return markType;
    }

    /**
     * @return the longitude
     */
    public final String formatLongitude() {
        // Delegates to TrackInfo with the raw longitude, not the calibrated one.
        return TrackInfo.formatLongitude(longitude);
    }

    /**
     * @return the latitude
     */
    public final String formatLatitude() {
        // Delegates to TrackInfo with the raw latitude, not the calibrated one.
        return TrackInfo.formatLatitude(latitude);
    }

    /**
     * @return the accuracy
     */
    public final float getAccuracy() {
        return accuracy;
    }

    public final String accuracyText() {
        // Two decimals with a metre suffix, for example 5.0 gives "5.00 m"; String.format uses the
        // default locale, so the decimal separator can differ by device.
        return String.format("%.2f m", accuracy);
    }

    public final String altitudeText() {
        return String.format("%.2f m", altitude);
    }

    public final String distanceText() {
        // distance is treated as metres and switches to kilometres at 1000 or more: 1500 gives
        // "1.50 km", 999.5 gives "999.50 m".
        if (distance >= 1000) {
            return String.format("%.2f km", distance / 1000);
        } else {
            return String.format("%.2f m", distance);
        }
    }

    /**
     * @return the calibrationLongitude
     */
    public final double getCalibrationLongitude() {
        return calibrationLongitude;
    }

    /**
     * @return the calibrationLatitude
     */
    public final double getCalibrationLatitude() {
        return calibrationLatitude;
    }

    public final Location toLocation() {
        // Uses the raw coordinates and the GPS provider name; the calibrated pair, the times and
        // distance are not carried over.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        location.setSpeed(this.speed);
        location.setAltitude(this.altitude);
        location.setAccuracy(this.accuracy);
        return location;
    }
}
