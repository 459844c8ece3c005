/*
 * Way marks are split across two tables that share one id: the base mark row handled through
 * MarkInfo, whose type is set to 6, and a t_way_mark row that holds the name, address, address
 * status and remark. insertMark saves the base mark before writing the detail row with the mark's
 * id. deleteMark drops the detail row and sets the base row back to type 0 instead of deleting it.
 * An object can be rebuilt in two ways: from a detail-only cursor followed by MarkInfo.loadById,
 * or from one cursor that carries both sets of columns. insertMark, updateMark and deleteMark each
 * broadcast WAY_MARK_CHANGED with 0, 1 or 2, and the object travels through Parcels via
 * WayMarkCreator.
 */
package com.garverix.baidu.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;

/**
 * A way mark: the name, address and remark fields live in t_way_mark, while the position fields
 * are inherited from MarkInfo and stored as a mark row.
 */
public class WayMark extends MarkInfo implements Parcelable {
    String name = null;
    String address = null;
    /**
     * Stored and parcelled as is; its values are not interpreted here.
     */
    int addressStatus;
    String remark = null;
    
    /**
     * Reads only the t_way_mark columns, then fills the position fields through MarkInfo.loadById
     * using the same id.
     */
    public static WayMark fromDetailCursor(Cursor cu) {
        if (cu == null) {
            return null;
        }

        WayMark wayMark = new WayMark();
        int columnId = 0;
        // The cursor must already be on a t_way_mark row. Columns are found by name, so the
        // query's column order does not matter.
        columnId = cu.getColumnIndex("id");
        wayMark.setMarkId(cu.getInt(columnId));

        columnId = cu.getColumnIndex("track_time");
        wayMark.setTrackTime(cu.getString(columnId));

        columnId = cu.getColumnIndex("name");
        wayMark.name = cu.getString(columnId);

        columnId = cu.getColumnIndex("address");
        wayMark.address = cu.getString(columnId);

        columnId = cu.getColumnIndex("address_status");
        wayMark.addressStatus = cu.getInt(columnId);

        columnId = cu.getColumnIndex("remark");
        wayMark.remark = cu.getString(columnId);

        // continue load the base info
        MarkInfo.loadById(wayMark.getMarkId(), wayMark);

        return wayMark;
    }

    /**
     * Looks up the detail row by the given mark's id and returns a new WayMark, leaving markInfo
     * itself unchanged. The result is null when no t_way_mark row has that id, which is the case
     * for an ordinary mark.
     */
    public static WayMark loadWayMark(MarkInfo markInfo) {
        if (markInfo == null) {
            return null;
        }

        final String querySql =
                String.format("select * from t_way_mark where id =" + markInfo.getMarkId());

        WayMark info = null;
        AppDatabase db = App.getInstance().getDatabase();
        Cursor cu = db.query(querySql);
        if (cu != null) {
            if (cu.moveToFirst()) {
                info = fromDetailCursor(cu);
            }
            cu.close();
        }

        return info;
    }

    /**
     * Removes only the detail row. Setting mark_type to 0 keeps the base point in place as an
     * ordinary mark. The two statements are run separately, not inside a transaction.
     */
    public static void deleteMark(Context context, WayMark markInfo) {
        if(markInfo == null){
            return;
        }
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.execSql("delete from t_way_mark where id=" + markInfo.getMarkId());
        // change the type of info
        dbManager.execSql("update t_mark_info set mark_type=0 where id=" + markInfo.getMarkId());
        sendMarkBroadcast(context, markInfo, 2);
    }

    /**
     * Rewrites only the t_way_mark columns, so the position fields and mark type in the base row
     * stay as they are. A negative id skips the SQL, but the update broadcast is still sent.
     */
    public static void updateMark(Context context, WayMark markInfo) {
        if(markInfo == null){
            return;
        }
        if (markInfo.getMarkId() < 0) {
            Log.e("GarveRix", "updateMark->info id(" + markInfo.getMarkId() + ") error!");
        } else {
            AppDatabase dbManager = App.getInstance().getDatabase();
            dbManager.execSql("update t_way_mark" +
                    " set track_time='" + TrackInfo.escapeSql(markInfo.getTrackTime()) + "'" +
                    ",name='" + TrackInfo.escapeSql(markInfo.name) + "'" +
                    ",address='" + TrackInfo.escapeSql(markInfo.address) + "'" +
                    ",address_status=" + markInfo.addressStatus +
                    ",remark='" + TrackInfo.escapeSql(markInfo.remark) + "'" +
                    " where id=" + markInfo.getMarkId());
        }
        sendMarkBroadcast(context, markInfo, 1);
    }

    public static void insertMark(Context context, WayMark markInfo) {
        if(markInfo == null){
            return;
        }
        // Type 6 is set before saveMark so the base row is saved as a way mark. The detail row
        // below then takes whatever id the mark holds after saveMark returns.
        markInfo.setMarkType(6);
        saveMark(markInfo);
        AppDatabase dbManager = App.getInstance().getDatabase();
        if (dbManager.execSql("insert into t_way_mark("
                + "'id',"
                + "'track_time',"
                + "'name',"
                + "'address',"
                + "'address_status',"
                + "'remark'"
                + ") values ("
                + markInfo.getMarkId() + ","
                + "'" + TrackInfo.escapeSql(markInfo.getTrackTime()) + "',"
                + "'" + TrackInfo.escapeSql(markInfo.name) + "',"
                + "'" + TrackInfo.escapeSql(markInfo.address) + "',"
                + markInfo.addressStatus + ","
                + "'" + TrackInfo.escapeSql(markInfo.remark) + "'"
                + ")")) {
            // The insert broadcast is sent only when execSql reports success.
            sendMarkBroadcast(context, markInfo, 0);
        }
    }

    /**
     * Needs a row that carries both the t_way_mark columns and the base mark columns under these
     * names, so "id" must not be ambiguous. Everything comes from this one row, with no extra
     * query, and the position fields are set directly on the inherited fields.
     */
    public static WayMark fromFullCursor(Cursor cu) {
        if (cu == null) {
            return null;
        }
        WayMark mark = new WayMark();
        int columnId = 0;
        columnId = cu.getColumnIndex("id");
        mark.setMarkId(cu.getInt(columnId));

        columnId = cu.getColumnIndex("track_time");
        mark.setTrackTime(cu.getString(columnId));

        columnId = cu.getColumnIndex("mark_time");
        mark.setMarkTime(cu.getString(columnId));

        columnId = cu.getColumnIndex("name");
        mark.name = cu.getString(columnId);

        columnId = cu.getColumnIndex("address");
        mark.address = cu.getString(columnId);

        columnId = cu.getColumnIndex("address_status");
        mark.addressStatus = cu.getInt(columnId);

        columnId = cu.getColumnIndex("remark");
        mark.remark = cu.getString(columnId);

        columnId = cu.getColumnIndex("mark_type");
        mark.setMarkType(cu.getInt(columnId));

        columnId = cu.getColumnIndex("longitude");
        mark.longitude = cu.getDouble(columnId);

        columnId = cu.getColumnIndex("latitude");
        mark.latitude = cu.getDouble(columnId);

        columnId = cu.getColumnIndex("calibration_longitude");
        mark.setCalibrationLongitude(cu.getDouble(columnId));

        columnId = cu.getColumnIndex("calibration_latitude");
        mark.setCalibrationLatitude(cu.getDouble(columnId));

        columnId = cu.getColumnIndex("accuracy");
        mark.setAccuracy(cu.getFloat(columnId));

        columnId = cu.getColumnIndex("speed");
        mark.speed = cu.getFloat(columnId);

        columnId = cu.getColumnIndex("altitude");
        mark.altitude = cu.getDouble(columnId);

        columnId = cu.getColumnIndex("distance");
        mark.distance = cu.getFloat(columnId);

        return mark;
    }
    
    /**
     * Writes only the t_way_mark row: it does not call saveMark and sends no broadcast. Setting
     * type 6 here changes just the in-memory object, and the id must already belong to a base
     * mark, since nothing in this method creates one.
     */
    public static void insertMarkRecord(WayMark markInfo) {
        if(markInfo == null){
            return;
        }
        markInfo.setMarkType(6);
        AppDatabase dbManager = App.getInstance().getDatabase();
        dbManager.execSql("insert into t_way_mark("
                + "'id',"
                + "'track_time',"
                + "'name',"
                + "'address',"
                + "'address_status',"
                + "'remark'"
                + ") values ("
                + markInfo.getMarkId() + ","
                + "'" + TrackInfo.escapeSql(markInfo.getTrackTime()) + "',"
                + "'" + TrackInfo.escapeSql(markInfo.name) + "',"
                + "'" + TrackInfo.escapeSql(markInfo.address) + "',"
                + markInfo.addressStatus + ","
                + "'" + TrackInfo.escapeSql(markInfo.remark) + "')");
    }

    /**
     * Uses the same change codes as the track broadcast: 0 for insert, 1 for update, 2 for delete.
     * The mark goes along as a Parcelable extra and its type is logged.
     */
    private static void sendMarkBroadcast(Context context, WayMark markInfo, int changeType) {
        Intent intent = new Intent("garverix.baidu.intent.action.WAY_MARK_CHANGED");
        intent.putExtra("CHANGE_TYPE", changeType);
        intent.putExtra("Mark", markInfo);
        App.logError("markChanged:"+markInfo.getMarkType());
        context.sendBroadcast(intent);
    }

    /**
     * These overrides read and write the inherited position fields directly, without touching the
     * database.
     */
    @Override
    public final double getLongitude() {
        return this.longitude;
    }

    @Override
    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final void setAddressStatus(int addressStatus) {
        this.addressStatus = addressStatus;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final double getLatitude() {
        return latitude;
    }

    @Override
    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final float getSpeed() {
        return speed;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
    
    @Override
    public final void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public final double getAltitude() {
        return altitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final float getDistance() {
        return distance;
    }

    public final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    public final int getAddressStatus() {
        return addressStatus;
    }

    public final String getRemark() {
        return remark;
    }

    /**
     * Writes the base mark fields first and the four way-mark fields last. WayMarkCreator must
     * read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.markId);
        dest.writeString(this.trackTime);
        dest.writeString(this.markTime);
        dest.writeInt(this.markType);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.calibrationLongitude);
        dest.writeDouble(this.calibrationLatitude);
        dest.writeFloat(this.accuracy);
        dest.writeFloat(this.speed);
        dest.writeDouble(this.altitude);
        dest.writeFloat(this.distance);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(addressStatus);
        dest.writeString(remark);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a WayMark from a Parcel.
     */
    public static final Creator CREATOR = new WayMarkCreator();
}
