/*
 * Adds an address, an address status and a remark to a mark, kept as one row of t_mark_extend with
 * the same id as the base mark. fromDetailCursor reads the extra columns from a cursor row and
 * then fills the inherited fields into the same object. loadOrCreate wraps that in a query by id
 * and falls back to a blank object when no row exists. save writes the row back as an update or an
 * insert, then broadcasts the object, and writeToParcel carries the base and extra fields to the
 * receiver.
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
 * Extra per-mark fields kept in t_mark_extend, keyed by the same id as the base mark; base fields
 * come from MarkInfo.loadById.
 */
public class MarkExtend extends MarkInfo implements Parcelable {


	/**
	 * Starts null; loadOrCreate sets an empty string on a new object, and save stores a null as
	 * empty text.
	 */
	String address = null;
	int addressStatus;
	String remark = "";

	/**
	 * Reads only id, address, address_status and remark from the current row, so the caller must
	 * already have moved the cursor onto a row; the base fields come from a second lookup by that
	 * id.
	 */
	static public MarkExtend fromDetailCursor(Cursor cursor) {
		if (cursor == null)
			return null;

		MarkExtend mark = new MarkExtend();

		mark.setMarkId(cursor.getInt(cursor
				.getColumnIndex("id")));
		mark.address = cursor.getString(cursor
				.getColumnIndex("address"));
		mark.addressStatus = cursor.getInt(cursor
				.getColumnIndex("address_status"));
		mark.remark = cursor.getString(cursor
				.getColumnIndex("remark"));

		// load mark base info
		MarkInfo.loadById(mark.getMarkId(), mark);

		return mark;
	}

	/**
	 * Returns the stored extension, or a new object with the mark's id, empty address and remark
	 * and address status 0 when no row matches; the new object is not written until save is
	 * called.
	 */
	static public MarkExtend loadOrCreate(MarkInfo info) {
		if (info == null)
			return null;

		Cursor cursor = App.getInstance().getDatabase()
				.query("select * from t_mark_extend where id =" + info.getMarkId());

		MarkExtend ext = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ext = fromDetailCursor(cursor);
			}
			cursor.close();
		}

        if (ext == null) {
            ext = new MarkExtend();

            ext.setMarkId(info.getMarkId());
            ext.remark = "";
            ext.address = "";

            // load mark base info
            MarkInfo.loadById(ext.getMarkId(), ext);
        }

		return ext;
	}

	// Doubles single quotes so text values stay inside their SQL string literal
	private static String escapeSql(String value) {
		// A null field is stored as an empty text, which readers take as unset; the columns are
		// NOT NULL.
		return value == null ? "" : value.replace("'", "''");
	}

	
	/**
	 * Picks update or insert by counting rows with this id, so saving a new mark twice inserts
	 * once and then updates. A negative id only logs. The broadcast with change type 1 is still
	 * sent for any non-null argument.
	 */
	static public void save(Context context, MarkExtend ext) {
		if (ext == null)
			return;

		if (ext.getMarkId() >= 0) {
			
			AppDatabase db = App.getInstance().getDatabase();
			StringBuilder sql = new StringBuilder();
			
			if (db.countRows("t_mark_extend where id=" + ext.getMarkId()) > 0) {
				// exists

				sql.append("update t_mark_extend set ");
				// A remark of it's is written as 'it''s'; address_status is numeric and is
				// appended without quotes.
				sql.append("track_time").append("='")
						.append(escapeSql(ext.getTrackTime())).append("',");
                sql.append("address").append("='")
						.append(escapeSql(ext.address)).append("',");
				sql.append("address_status").append("=")
						.append(ext.addressStatus).append(",");
				sql.append("remark").append("='")
						.append(escapeSql(ext.remark)).append("'");

                sql.append(" where ").append("id")
						.append("=").append(ext.getMarkId());

			} else {
				// insert
                sql.append("insert into t_mark_extend('id','track_time','address','address_status','remark') values (");

				sql.append(ext.getMarkId()).append(",'")
						.append(escapeSql(ext.getTrackTime())).append("','");
				sql.append(escapeSql(ext.address)).append("',");
                sql.append(ext.addressStatus).append(",'") ;
				sql.append(escapeSql(ext.remark)).append("')");

			}
			db.execSql(sql.toString());
		} else {
			Log.e("GarveRix",
					"updateMark->info id(" + ext.getMarkId() + ") error!");
		}

		Intent intent = new Intent(
				"garverix.baidu.intent.action.MARK_EXTEND_CHANGED");
		intent.putExtra(
				"CHANGE_TYPE",
				1);
		intent.putExtra("Mark", ext);

		App.logError("markChanged:"+ext.getMarkType());
		context.sendBroadcast(intent);

	}
	
	
	@Override
	public final double getLongitude() {
		return longitude;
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

    public final void setAddress(String address) {
        this.address = address;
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


    public final void setRemark(String remark) {
        this.remark = remark;
    }

	@Override
	public final float getSpeed() {
		return speed;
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

	public final String getAddress() {
		return address;
	}

	public final int getAddressStatus() {
		return addressStatus;
	}
	
	public final String getRemark() {
		return remark;
	}

	public static final Parcelable.Creator CREATOR = new MarkExtendCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The creator must read back in exactly this order: base fields first, then address,
		// address status and remark.
		dest.writeInt(markId);
		dest.writeString(trackTime);
        dest.writeString(markTime);
		dest.writeInt(markType);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeDouble(calibrationLongitude);
		dest.writeDouble(calibrationLatitude);
		dest.writeFloat(accuracy);
		dest.writeFloat(speed);
		dest.writeDouble(altitude);

		dest.writeFloat(distance);

		dest.writeString(address);
		dest.writeInt(addressStatus);
		dest.writeString(remark);

	}
}
