/*
 * Stores a photo attached to a mark as a row of t_photo_mark with the same id as the base mark,
 * holding the photo type, file path, address, address status and remark. fromFullCursor reads base
 * and photo fields from one row. fromDetailCursor and loadForInfo read the photo row and fill the
 * base fields through MarkInfo.loadById. insert, update and delete write the table and then
 * broadcast the object with change types 0, 1 and 2; insert also saves the base mark first and may
 * register the file in the media store. writeToParcel serialises base and photo fields.
 */
package com.garverix.baidu.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.garverix.baidu.App;
import com.garverix.baidu.AppDatabase;

import java.io.File;

public class PhotoMark extends MarkInfo implements Parcelable
{

	/**
	 * 0 is the only value with special handling: insert registers such a file in the media store,
	 * and clearPhotoType resets the field to it.
	 */
	int photoType = 0;
	String photoPath = null;

    String address = null;
    int addressStatus;
    String remark = null;

    /**
     * Reads every field, base ones included, from the current row. The cursor must therefore come
     * from a query that returns the photo columns together with base columns such as mark_type,
     * longitude and distance. Unlike fromDetailCursor, it makes no second database lookup.
     */
    static public PhotoMark fromFullCursor(Cursor cursor) {
 		if (cursor == null)
 			return null;

 		PhotoMark photoMark = new PhotoMark();

         photoMark.setMarkId(cursor.getInt(cursor
                 .getColumnIndex("id")));
         photoMark.setTrackTime(cursor.getString(cursor
 				.getColumnIndex("track_time")));

         photoMark.setMarkTime(cursor.getString(cursor
                 .getColumnIndex("mark_time")));
         photoMark.photoType = cursor.getInt(cursor
 				.getColumnIndex("photo_type"));

 		photoMark.photoPath = cursor.getString(cursor
 				.getColumnIndex("photo_path"));
 		
 		photoMark.address = cursor.getString(cursor
 				.getColumnIndex("address"));
 		photoMark.addressStatus = cursor.getInt(cursor
 				.getColumnIndex("address_status"));

 		photoMark.remark = cursor.getString(cursor
 				.getColumnIndex("remark"));
  		
        photoMark.setMarkType(cursor.getInt(cursor
                .getColumnIndex("mark_type")));

         photoMark.longitude = cursor.getDouble(cursor
                 .getColumnIndex("longitude"));
         photoMark.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
         photoMark.setCalibrationLongitude(cursor.getDouble(cursor
                 .getColumnIndex("calibration_longitude")));
         photoMark.setCalibrationLatitude(cursor.getDouble(cursor
                 .getColumnIndex("calibration_latitude")));

         photoMark.setAccuracy(cursor.getFloat(cursor
                 .getColumnIndex("accuracy")));
         photoMark.speed = cursor.getFloat(cursor
                 .getColumnIndex("speed"));

        photoMark.altitude = cursor.getDouble(cursor
                .getColumnIndex("altitude"));

         photoMark.distance = cursor.getFloat(cursor
                 .getColumnIndex("distance"));

		return photoMark;
 	}

	/**
	 * Takes id, track_time and the photo columns from the row, then fills the remaining base
	 * fields through MarkInfo.loadById using the id just read.
	 */
	static public PhotoMark fromDetailCursor(Cursor cursor) {
		if (cursor == null)
			return null;

		PhotoMark mark = new PhotoMark();

		mark.setMarkId(cursor.getInt(cursor.getColumnIndex("id")));
		mark.setTrackTime(cursor.getString(cursor
				.getColumnIndex("track_time")));

		mark.photoType = cursor.getInt(cursor
				.getColumnIndex("photo_type"));

		mark.photoPath = cursor.getString(cursor
				.getColumnIndex("photo_path"));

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
	 * Returns null both for a null argument and when t_photo_mark has no row with the mark's id,
	 * so a null result means the mark has no photo.
	 */
	static public PhotoMark loadForInfo(MarkInfo info)
	{
		if (info == null)
			return null;
		
		Cursor cursor = App.getInstance().getDatabase()
				.query("select * from t_photo_mark where id =" + info.getMarkId());
		
		PhotoMark mark = null;
		if (cursor != null)
		{
			if (cursor.moveToFirst()) {
				mark = fromDetailCursor(cursor);
			}
			cursor.close();
		}
		
		return mark;
	}

	// Doubles single quotes so text values stay inside their SQL string literal
	private static String escapeSql(String value)
	{
		// A null path or remark is stored as an empty text, which readers take as unset; the
		// columns are NOT NULL.
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Writes only the t_photo_mark row. It does not save the base mark, touch the media store or
	 * broadcast, so the base row for this id must already exist or be written elsewhere. The
	 * object's type is still forced to 3.
	 */
	static public void insertQuietly(PhotoMark photoMark)
	{
		if (photoMark == null)
			return;

		photoMark.setMarkType(3); // 3: image mark

        App.logError("newPhotoMark:" + photoMark.getMarkType());
		
		App.getInstance().getDatabase().execSql("insert into "
		+ "t_photo_mark('id','track_time','photo_type','photo_path','address','address_status','remark') values ("
				+ photoMark.getMarkId() + ",'"
				+ escapeSql(photoMark.getTrackTime()) + "'," + photoMark.photoType + ",'"
				+ escapeSql(photoMark.photoPath) + "','"	
				+ escapeSql(photoMark.address) + "'," + photoMark.addressStatus + ",'"
				+ escapeSql(photoMark.remark) + "')");
	}
	
	/**
	 * Receivers tell the operation apart by CHANGE_TYPE: insert sends 0, update sends 1 and delete
	 * sends 2.
	 */
	private static void broadcastChange(Context context, PhotoMark mark, int changeType)
	{
        Intent intent = new Intent("garverix.baidu.intent.action.PHOTO_MARK_CHANGED");
        intent.putExtra("CHANGE_TYPE", changeType);
        intent.putExtra("Mark", mark);
 
         App.logError("markChanged:"+ mark.getMarkType());
        context.sendBroadcast(intent);
	}
	
	/**
	 * The type is set to 3 before MarkInfo.saveMark, so the base mark is stored as an image mark.
	 * The base mark is saved before the photo row is inserted under the object's id.
	 */
	static public void insert(Context context, PhotoMark photoMark)
	{
		if (photoMark == null)
			return;
		
		photoMark.setMarkType(3); // 3: image mark
        App.logError("newPhotoMark:" + photoMark.getMarkType());
		MarkInfo.saveMark(photoMark);

		AppDatabase db = App.getInstance().getDatabase();
		// The media store step and the broadcast run only when execSql reports success; a failed
		// insert leaves the base mark saved and sends nothing.
		if (db.execSql("insert into "
		+ "t_photo_mark('id','track_time','photo_type','photo_path','address','address_status','remark') values ("
				+ photoMark.getMarkId() + ",'"
				+ escapeSql(photoMark.getTrackTime()) + "'," + photoMark.photoType + ",'"
				+ escapeSql(photoMark.photoPath) + "','"	
				+ escapeSql(photoMark.address) + "'," + photoMark.addressStatus + ",'"
				+ escapeSql(photoMark.remark) + "')"))
		{
			if (photoMark.photoType == 0)
			{
				addToMediaStore(context.getContentResolver(), photoMark.photoPath);
			}
			broadcastChange(context, photoMark, 0);
		}
	}
	
	/**
	 * Rewrites every photo column of the row with this id; a negative id only logs. The broadcast
	 * with change type 1 goes out in both cases.
	 */
	static public void update(Context context, PhotoMark mark)
	{
		if (mark == null)
			return;
		
		if (mark.getMarkId() >= 0)
		{
			App.getInstance().getDatabase().execSql("update t_photo_mark set "
					+ "track_time='"
					+ escapeSql(mark.getTrackTime()) + "',"
					+ "photo_type="
					+ mark.photoType + ","
					+ "photo_path='"
					+ escapeSql(mark.photoPath) + "',"

					+ "address='"
					+ escapeSql(mark.address) + "',"
					+ "address_status="
					+ mark.addressStatus + ","
					
					
					+ "remark='"
					+ escapeSql(mark.remark) + "'"
				    + " where id=" + mark.getMarkId());
		}
		else
		{
			Log.e("GarveRix", "updateMark->info id(" + mark.getMarkId() + ") error!");
		}
		
		broadcastChange(context, mark, 1);
	}
	
	/**
	 * Removes the photo row, then sets mark_type to 0 on the base row so the mark remains but is
	 * no longer an image mark. It then deletes the file on disk, ignoring the boolean result, and
	 * broadcasts change type 2.
	 */
	static public void delete(Context context, PhotoMark mark)
	{
		if (mark == null)
			return;
		
		AppDatabase db = App.getInstance().getDatabase();
		db.execSql("delete from t_photo_mark where id="
				+ mark.getMarkId());
		
		db.execSql("update t_mark_info set mark_type=0 where id="
				+ mark.getMarkId());

		// delete photo file
		File photoFile = new File(mark.photoPath);
		photoFile.delete();

		broadcastChange(context, mark, 2);

	}
	
	final public int getPhotoType() {
		return photoType;
	}
	
	final public void clearPhotoType() {
		photoType = 0;
	}
	
	final public String getPhotoPath() {
		return photoPath;
	}

    /**
     * Registers the file in the media store by its path and then asks for a mini thumbnail so one
     * gets generated; the bitmap is recycled at once because only the side effect is wanted.
     * Returns null: the scanner finds the row's Uri later.
     */
    static public Uri addToMediaStore(ContentResolver cr, String filePath) {

        if (filePath == null)
            return null;

        File photoFile = new File(filePath);
        // The media store takes no _data from apps (Android 10 on): its scanner indexes the file.
        MediaScannerConnection.scanFile(App.getInstance(), new String[] { filePath },
                new String[] { "image/jpeg" }, null);
        Uri imageContentUri = null;

        // create thumbnail
        final String[] projection = new String[] {
            MediaStore.Images.ImageColumns._ID
        };

        // The row is looked up by path; it is there once the scanner has indexed the file.
        final String selection = "("+MediaStore.Images.ImageColumns.DATA + " = ?)";
        final String[] selectionArgs = new String[] {
                filePath
        };

        // scanFile returns before the scan finishes, so for a file just written this query can
        // find no row yet; in that case no thumbnail is requested.
        Cursor cursor = MediaStore.Images.Media.query(cr,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    projection, selection, selectionArgs,
                                                    null);
        if (cursor != null) {
           if (cursor.moveToFirst()) {
               // Column 0 is _ID, the only column in the projection, and it keys the thumbnail
               // request.
               long id = cursor.getLong(0);
               ContentResolver crThumb = cr;
               Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(
                       crThumb, id,
                       MediaStore.Images.Thumbnails.MINI_KIND, null);
               if (curThumb != null) {
                   curThumb.recycle();
               }
           }
           cursor.close();
        }

        return imageContentUri;
    }

	public static final Parcelable.Creator CREATOR = new PhotoMarkCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// PhotoMarkCreator must read in this same order: base fields first, in the same sequence
		// as MarkExtend, then photo type, path, address, address status and remark.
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

		dest.writeInt(photoType);
		dest.writeString(photoPath);
		dest.writeString(address);
		dest.writeInt(addressStatus);
		dest.writeString(remark);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

    @Override
    public final void setSpeed(float spd)
    {
		this.speed = spd;
	}

    public final void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    @Override
    public final double getLongitude()
    {
		return longitude;
	}

	@Override
	public final void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	@Override
	public final double getLatitude()
	{
		return latitude;
	}

	@Override
	public final void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	
	@Override
	public final void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public final float getSpeed()
    {
		return speed;
	}

    @Override
    public final void setAltitude(double altitude)
    {
		this.altitude = altitude;
	}

    @Override
    public final double getAltitude()
    {
		return altitude;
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

	public final void setAddress(String address) {
		this.address = address;
	}
	
	public final void setAddressStatus(int addressStatus) {
		this.addressStatus = addressStatus;
	}
	
	public final void setRemark(String remark) {
		this.remark = remark;
	}
	

}
