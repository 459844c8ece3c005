/*
 * Models one recorded track as a row of t_track_info, with start_time as the text key that every
 * WHERE clause matches on. Static methods read a row from a cursor, and insert, update or delete
 * rows using SQL built by hand with escapeSql. Except for insertTrackRecord, each of these writes
 * sends a TRACK_CHANGED broadcast whose change type is 0 for insert, 1 for update and 2 for
 * delete. Deleting a track also clears the rows keyed by that track_time in the four mark tables,
 * deletes the photo files those rows list, and removes the track folder if it ends up empty. The
 * class also formats distances, speeds, coordinates and durations for display, and it travels
 * through Parcels with TrackInfoCreator.
 */
package com.garverix.baidu.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;
import com.garverix.baidu.R;
import com.garverix.baidu.TrackController;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackInfo implements Parcelable {
    /**
     * Stored as "yyyy-MM-dd HH:mm:ss" text, which formatStartTime parses. Because that text sorts
     * the same way the times do, ordering by it is chronological.
     */
    String startTime = null;
    /**
     * Seconds: formatDuration splits it by 3600 and 60, and the speed methods multiply metres per
     * second by 3.6.
     */
    long durationTime = 0;
    String name = null;
    String remark = null;
    /**
     * The ordinal of a RecordState; getStatusEnum maps it back.
     */
    int status = 0;
    /**
     * Defaults to RUNNING's ordinal, the same value queryLastActivityType returns when there are
     * no tracks yet.
     */
    int activityType = ActivityType.RUNNING.ordinal();
    int softCode = 0;
    /**
     * Metres; the text helpers switch to km at 1000.
     */
    float distance = 0f;
    long movingTime = 0;
    /**
     * The 65535 sentinel is exact in both float and double, so it survives database and Parcel
     * round trips and the exact == tests in the get*Text methods still match it.
     */
    float maxSpeed = 0xFFFF;    // 0xFFFF for "--"
    double maxAltitude = 0xFFFF; // 0xFFFF for "--"
    double minAltitude = 0xFFFF; // 0xFFFF for "--"

    /**
     * Stored codes follow RecordState's declaration order, so reordering that enum changes the
     * meaning of rows already saved.
     */
    public static int toStatusCode(RecordState state){
        return state.ordinal();
    }

    // doubles single quotes so a text value can be embedded in an SQL literal
    static String escapeSql(String value) {
        // Callers wrap the result in quotes, so a null name is stored as an empty text, which
        // readers take as unset (the way-mark columns that share this are NOT NULL).
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Reads only the row the cursor is already on, so the caller must position it first. Columns
     * are found by name, which means the query's column order does not matter. A null cursor gives
     * null.
     */
    public static TrackInfo fromCursor(Cursor cu) {
        if (cu == null) {
            return null;
        }

        TrackInfo info = new TrackInfo();
        int columnId = 0;
        columnId = cu.getColumnIndex("start_time");
        info.startTime = cu.getString(columnId);

        columnId = cu.getColumnIndex("duration_time");
        info.durationTime = cu.getLong(columnId);

        columnId = cu.getColumnIndex("name");
        info.name = cu.getString(columnId);

        columnId = cu.getColumnIndex("activity_type");
        info.activityType = cu.getInt(columnId);

        columnId = cu.getColumnIndex("status");
        info.status = cu.getInt(columnId);

        columnId = cu.getColumnIndex("remark");
        info.remark = cu.getString(columnId);

        columnId = cu.getColumnIndex("soft_code");
        info.softCode = cu.getInt(columnId);

        columnId = cu.getColumnIndex("distance");
        info.distance = cu.getFloat(columnId);

        columnId = cu.getColumnIndex("moving_time");
        info.movingTime = cu.getLong(columnId);

        columnId = cu.getColumnIndex("max_speed");
        info.maxSpeed = cu.getFloat(columnId);

        columnId = cu.getColumnIndex("max_altitude");
        info.maxAltitude = cu.getDouble(columnId);

        columnId = cu.getColumnIndex("min_altitude");
        info.minAltitude = cu.getDouble(columnId);

        return info;
    }

    /**
     * Returns the activity type of the newest track. Because start_time sorts chronologically,
     * "desc limit 1" picks the latest row. If the table is empty or the query gives no cursor, the
     * result falls back to RUNNING.
     */
    public static int queryLastActivityType() {
        final String querySql = String.format("select activity_type from t_track_info"
                                            + " order by start_time desc limit 1");
        int lastActivityType = ActivityType.RUNNING.ordinal();

        AppDatabase db = App.getInstance().getDatabase();
        Cursor cu = db.query(querySql);
        if (cu != null) {
            if (cu.moveToFirst()) {
                lastActivityType = cu.getInt(0);
            }
            cu.close();
        }

        return lastActivityType;
    }

    /**
     * Removes the track and everything keyed by its start time. The five table deletes run inside
     * one transaction, and the folder check and the broadcast come after it commits. A null info
     * does nothing.
     */
    public static void deleteTrack(Context context, TrackInfo info) {
        if (info == null) {
            return;
        }
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.beginTransaction();
        dbManager.execSql("delete from t_track_info where start_time='" + escapeSql(info.startTime) + "'");
        // delete the mark
        dbManager.execSql(
                "delete from t_mark_info where track_time='" + escapeSql(info.startTime) + "'");
        // delete extended info
        dbManager.execSql("delete from t_mark_extend where track_time='" + escapeSql(info.startTime) + "'");
        // delete way mark
        dbManager.execSql("delete from t_way_mark where track_time='" + escapeSql(info.startTime) + "'");
        // delete photo mark and the photo files
        Cursor cursor = dbManager.query(
                "select * from t_photo_mark where track_time='" + escapeSql(info.startTime) + "'");
        // The photo paths are read before the t_photo_mark rows are deleted further down, because
        // after that delete the paths could no longer be found.
        if(cursor != null){
            while(cursor.moveToNext()){
                String photoPath = cursor.getString(cursor.getColumnIndex("photo_path"));
                App.logError("path:"+photoPath);
                File photoFile = new File(photoPath);
                // Only existing regular files are deleted; a path that is missing or names a
                // directory is passed over.
                if(photoFile.isFile()){
                    photoFile.delete();
                }
            }
            cursor.close();
        }
        dbManager.execSql("delete from t_photo_mark where track_time='" + escapeSql(info.startTime) + "'");
        
        dbManager.setTransactionSuccessful();
        dbManager.endTransaction();

        // delete the parent folder if empty
        File trackDir = new File(TrackController.getTrackDirectory(info));
        // The folder is removed only when nothing at all is left in it; any remaining file keeps
        // it.
        if (trackDir.isDirectory() && (trackDir.list().length==0)) {
            trackDir.delete();
        }
        
        sendTrackBroadcast(context, info, 2);
    }

    /**
     * Callers in this class send 0 for insert, 1 for update and 2 for delete. The TrackInfo goes
     * along as a Parcelable extra, which receivers rebuild through CREATOR.
     */
    private static void sendTrackBroadcast(Context context, TrackInfo trackInfo, int changeType) {
        Intent intent = new Intent("garverix.baidu.intent.action.TRACK_CHANGED");
        intent.putExtra("CHANGE_TYPE", changeType);
        intent.putExtra("Track", trackInfo);
        context.sendBroadcast(intent);
    }

    /**
     * Writes all twelve columns. Text values are quoted and escaped, and numbers are concatenated
     * with Java's default conversion, so the 0xFFFF sentinels are stored as 65535.0. The insert
     * broadcast is sent without checking the result of execSql.
     */
    public static void insertTrack(Context context, TrackInfo info) {
        if(info == null){
            return;
        }
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.execSql("insert into t_track_info("
                + "'start_time',"
                + "'duration_time',"
                + "'name',"
                + "'status',"
                + "'remark',"
                + "'activity_type',"
                + "'soft_code',"
                + "'distance',"
                + "'moving_time',"
                + "'max_speed',"
                + "'max_altitude',"
                + "'min_altitude'"
                + ") values ("
                + "'" + escapeSql(info.startTime) + "',"
                + info.durationTime + ","
                + "'" + escapeSql(info.name) + "',"
                + info.status + ","
                + "'" + escapeSql(info.remark) + "',"
                + info.activityType + ","
                + info.softCode + ","
                + info.distance + ","
                + info.movingTime + ","
                + info.maxSpeed + ","
                + info.maxAltitude + ","
                + info.minAltitude
                + ")");
        sendTrackBroadcast(context, info, 0);
    }

    /**
     * Inserts only the key, name, status, remark, activity type and soft code. The duration,
     * distance, speed and altitude columns are left to whatever the table supplies, and no
     * broadcast is sent.
     */
    public static void insertTrackRecord(TrackInfo info) {
        if(info == null){
            return;
        }
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.execSql("insert into t_track_info('start_time','name','status','remark','activity_type','soft_code') values ("
                + "'" + escapeSql(info.startTime) + "',"
                + "'" + escapeSql(info.name) + "',"
                + info.status + ","
                + "'" + escapeSql(info.remark) + "',"
                + info.activityType + ","
                + info.softCode
                + ")");
    }

    /**
     * Finds the row by start_time, so the key itself is never changed here, and soft_code is not
     * written. duration_time appears twice in the SET list with the same value.
     */
    public static void updateTrack(Context context, TrackInfo info) {
        if(info == null){
            return;
        }
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.execSql(
                "update t_track_info set duration_time=" + info.durationTime
                + ",name='" + escapeSql(info.name)
                + "',status=" + info.status
                + ",activity_type=" + info.activityType
                + ",duration_time=" + info.durationTime
                + ",distance=" + info.distance
                + ",moving_time=" + info.movingTime
                + ",max_speed=" + info.maxSpeed
                + ",max_altitude=" + info.maxAltitude
                + ",min_altitude=" + info.minAltitude
                + ",remark='" + escapeSql(info.remark)
                + "' where start_time='" + escapeSql(info.startTime) + "'");
        sendTrackBroadcast(context, info, 1);
    }

    /**
     * Always metres with two decimals, for example 12.345 gives "12.35 m" (decimal separator per
     * default locale).
     */
    public static String formatMeters(double meters) {
        String out = String.format("%.2f m", meters);
        return out;
    }

    /**
     * 1000 m and above become km with two decimals (1234.5 gives "1.23 km"). Below that the int
     * cast truncates, so 999.9 gives "999 m", not "1000 m".
     */
    public static String formatDistance(double meters) {
        String out = null;
        if(meters >= 1000){
            out = String.format("%.2f km", meters/1000);
        }else{
            out = String.format("%d m", (int)meters);
        }
        return out;
    }

    /**
     * Converts metres per second to km/h, for example 2.5 gives "9.00 km/h".
     */
    public static String formatSpeed(float meterPerSecond) {
        String out = String.format("%.2f km/h", 3.6f * meterPerSecond);
        return out;
    }

    public static String formatLongitude(double longitude) {
        StringBuilder output = new StringBuilder();
        // Rounded to hundredths of a second before the split, so a carry reaches the minutes.
        long hundredths = Math.round(Math.abs(longitude) * 360000);
        // Example: 116.3975 gives hundredths 41903100, degree 116, 41903100/6000 = 6983 minutes
        // and 6983 % 60 = 23, seconds 5100/100 = 51.00, so the result is "116°23′51.00″" plus the
        // east suffix.
        int degree = (int) (hundredths / 360000);
        int min = (int) (hundredths / 6000 % 60);
        double second = hundredths % 6000 / 100.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String secondStr = decimalFormat.format(second);

        output.append(degree).append("°").append(min).append("′").append(secondStr).append("″");

        // Zero counts as east, since only negative values take the west suffix.
        if(longitude < 0){
            output.append(App.getInstance().getString(R.string.track_west_longitude));
        }else{
            output.append(App.getInstance().getString(R.string.track_east_longitude));
        }
        return output.toString();
    }

    public static String formatLatitude(double latitude) {
        StringBuilder output = new StringBuilder();
        // Rounded to hundredths of a second before the split, so a carry reaches the minutes.
        long hundredths = Math.round(Math.abs(latitude) * 360000);
        // Example: -39.9 gives hundredths 14364000, degree 39, 2394 % 60 = 54 minutes and 0.00
        // seconds, so the result is "39°54′0.00″" plus the south suffix.
        int degree = (int) (hundredths / 360000);
        int min = (int) (hundredths / 6000 % 60);
        double second = hundredths % 6000 / 100.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String secondStr = decimalFormat.format(second);

        output.append(degree).append("°").append(min).append("′").append(secondStr).append("″");
        // Zero counts as north; only negative values are south.
        if(latitude < 0){
            output.append(App.getInstance().getString(R.string.track_south_latitude));
        }else{
            output.append(App.getInstance().getString(R.string.track_north_latitude));
        }
        return output.toString();
    }

    public final String getStartTime() {
        return startTime;
    }

    /**
     * Parses the stored start time with the fixed storage pattern, then reuses the same formatter
     * with the requested pattern, or the app default when pattern is null. applyLocalizedPattern
     * reads the pattern letters in the default locale's localized form. The result is null when
     * startTime is null or cannot be parsed.
     */
    public final String formatStartTime(String pattern) {
        if (startTime == null) {
            return null;
        } else {
            String s = pattern;
            if (pattern == null) {
                s = App.getDateTimePattern();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(startTime);
                simpleDateFormat.applyLocalizedPattern(s);
                return simpleDateFormat.format(date);
            } catch (ParseException parseexception) {
                parseexception.printStackTrace();
                return null;
            }
        }
    }

    public final void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public final void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    /**
     * Stores the ordinal, the same code that toStatusCode gives.
     */
    public final void setStatus(RecordState recordState) {
        status = recordState.ordinal();
    }

    public final long getDurationTime() {
        return durationTime;
    }

    public final void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public final void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public final void setSoftCode(int softCode) {
        this.softCode = softCode;
    }

    public final void setMovingTime(long movingTime) {
        this.movingTime = movingTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Splits the seconds into h:mm:ss without a day limit: 3725 gives "1:02:05" and 90000 gives
     * "25:00:00".
     */
    public final String formatDuration() {
        int hour = (int) (durationTime / 3600); // hours
        int minute =
                (int) ((durationTime - hour * 3600) / 60);  // minute
        return String.format("%d:%02d:%02d", hour, minute, durationTime -
                hour * 3600 -
                minute * 60);
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * No file descriptors are written into the Parcel, so the flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final String getRemark() {
        return remark;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Matches the stored code by searching the ordinals instead of indexing values(). An unknown
     * code, such as one from an older enum layout, returns RECORD_END instead of throwing.
     */
    public final RecordState getStatusEnum() {
        RecordState[] states = RecordState.values();
        for (int i = 0; i < states.length; i++) {
            RecordState recordState = states[i];
            if (recordState.ordinal() == status) {
                return recordState;
            }
        }
        return RecordState.RECORD_END;
    }

    /**
     * 0 is the ordinal of RecordState's first constant.
     */
    public final void resetStatus() {
        status = 0;
    }

    public final float getDistance() {
        return this.distance;
    }

    /**
     * Unlike formatDistance, metres keep two decimals here: 512.3 gives "512.30 m".
     */
    public final String getDistanceText() {
        String distanceText = null;
        if(this.distance>=1000){
            distanceText = String.format("%.2f km", this.distance/1000);
        }else{
            distanceText = String.format("%.2f m", this.distance);
        }
        return distanceText;
    }

    public final int getActivityType() {
        return activityType;
    }

    public final int getSoftCode() {
        return softCode;
    }

    public final long getMovingTime() {
        return movingTime;
    }

    public final String formatMovingTime() {
        int hour = (int) (movingTime / 3600); // hour
        int minute = (int) ((movingTime - hour * 3600) / 60); // minute
        return String.format("%d:%02d:%02d", hour, minute, movingTime -
                hour * 3600 -
                minute * 60);
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final String getMaxSpeedText() {
        // The stored value is in metres per second; 5 shows as "18.00 km/h".
        return maxSpeed==0xFFFF ? "--" : String.format("%.2f km/h", maxSpeed * 3.6f);
    }

    public final double getMaxAltitude() {
        return maxAltitude;
    }

    public final String getMaxAltitudeText() {
        return maxAltitude==0xFFFF ? "--" : String.format("%.2f m", maxAltitude);
    }

    public final double getMinAltitude() {
        return minAltitude;
    }

    public final String getMinAltitudeText() {
        return minAltitude==0xFFFF ? "--" : String.format("%.2f m", minAltitude);
    }

    /**
     * Averages over the whole duration, not the moving time. For example, 5000 m over 1800 s is
     * 2.78 m/s, or 10.0 km/h. A zero duration gives 0 instead of a division by zero.
     */
    public final float getAverageSpeed() {
        return durationTime==0 ? 0 : (distance / durationTime) * 3.6f;  // km/h
    }

    public final String getAverageSpeedText() {
        // "--" when either value is zero, so a track with no distance does not show "0.00 km/h".
        return (distance==0||durationTime==0) ? "--" : String.format("%.2f km/h", getAverageSpeed());  // km/h
    }

    public final String getMovingAverageSpeedText() {
        // Uses moving time: 5000 m over 1500 s of movement gives "12.00 km/h".
        return (distance == 0 || movingTime == 0) ? "--" :
                String.format("%.2f km/h", movingTime==0?0:(distance/(float)movingTime)*3.6f);  // km/h
    }

    /*
     * Methods required by the Parcelable class
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TrackInfoCreator reads the values back in this exact order, so changing the order here
        // or adding a field needs the same change there.
        dest.writeString(startTime);
        dest.writeLong(durationTime);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeString(remark);
        dest.writeInt(activityType);
        dest.writeInt(softCode);
        dest.writeFloat(distance);
        dest.writeLong(movingTime);
        dest.writeFloat(maxSpeed);
        dest.writeDouble(maxAltitude);
        dest.writeDouble(minAltitude);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild TrackInfo objects from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TrackInfoCreator();

}
