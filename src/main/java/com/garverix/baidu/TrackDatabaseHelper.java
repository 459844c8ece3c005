/*
 * Creates and migrates the SQLite schema for tracks at version 3. The schema holds track
 * summaries, recorded points, photo marks, extended point info and waymarks. Each child table
 * carries a track_time column, and t_track_info is keyed by start_time. SQLiteOpenHelper calls
 * onCreate for a new database and onUpgrade when it opens an older version.
 */
package com.garverix.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TrackDatabaseHelper extends SQLiteOpenHelper {

	private AppDatabase database;

	// 轨迹信息表
	private final String trackInfoSql = "CREATE TABLE [t_track_info] ([start_time] TIMESTAMP  PRIMARY KEY NOT NULL,[duration_time] INTEGER DEFAULT '0' NOT NULL,[name] VARCHAR(60)  NULL,[remark] TEXT  NULL,[status] INTEGER DEFAULT '0' NOT NULL,[activity_type] INTEGER DEFAULT '0' NOT NULL,[distance] FLOAT DEFAULT '0' NULL,[moving_time] INTEGER DEFAULT '0' NOT NULL,[max_speed] FLOAT DEFAULT '65535' NOT NULL,[max_altitude] DOUBLE DEFAULT '65535' NOT NULL,[min_altitude] DOUBLE DEFAULT '65535' NOT NULL,[soft_code] INTEGER DEFAULT '0' NULL)";

	// 轨迹坐标点记录表
	private final String markInfoSql = "CREATE TABLE [t_mark_info] ([id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[track_time] TIMESTAMP  NOT NULL,[mark_time] TIMESTAMP  NOT NULL,[longitude] DOUBLE  NOT NULL,[latitude] DOUBLE  NOT NULL,[calibration_longitude] DOUBLE  NOT NULL,[calibration_latitude] DOUBLE  NOT NULL,[accuracy] FLOAT  NOT NULL,[speed] FLOAT  NOT NULL,[altitude] DOUBLE  NOT NULL,[distance] FLOAT  NOT NULL,[mark_type] int DEFAULT '0' NOT NULL)";

	// 轨迹记录点索引
	private final String markIndexSql = "CREATE INDEX [index_mark] ON [t_mark_info]([track_time]  ASC,[mark_type]  ASC)";

	// 轨迹照片表
	private final String photoMarkSql = "CREATE TABLE [t_photo_mark] ([id] INTEGER  NOT NULL PRIMARY KEY,[track_time] TIMESTAMP  NOT NULL,[photo_type] INTEGER  NOT NULL,[photo_path] VARCHAR(256)  NOT NULL,[address] TEXT  NOT NULL,[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	// 拍照点索引
	private final String photoMarkIndexSql = "CREATE INDEX [index_photomark] ON [t_photo_mark]([track_time]  ASC)";

	// 轨迹拓展点信息
	private final String markExtendSql = "CREATE TABLE [t_mark_extend] ([id] INTEGER  NOT NULL PRIMARY KEY,[track_time] TIMESTAMP  NOT NULL,[address] TEXT  NOT NULL,[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	private final String wayMarkSql = "CREATE TABLE [t_way_mark] ([id] INTEGER  NOT NULL PRIMARY KEY,[track_time] TIMESTAMP  NOT NULL,[name] VARCHAR(30)  NOT NULL,[address] TEXT  NOT NULL,[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	public TrackDatabaseHelper(AppDatabase database, Context context, String name) {
		// 3 is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade with the
		// stored old number on the next open.
		super(context, name, null, 3);
		this.database=database;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		AppDatabase.logWarning("onCreate");
		db.execSQL(trackInfoSql);
		db.execSQL(markInfoSql);
		db.execSQL(photoMarkSql);
		db.execSQL(markExtendSql);
		db.execSQL(wayMarkSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		AppDatabase.logWarning("onUpgrade");
		// The cases have no break. A version 1 database first gets t_mark_extend and then every
		// version 2 step, so both old versions reach version 3. Any other old version runs
		// nothing.
		switch (oldVersion) {
		case 1:
			db.execSQL(markExtendSql);
		case 2:
			// Adds the summary columns that onCreate puts in t_track_info, then creates the
			// waymark table and both indexes.
			db.execSQL("alter table t_track_info add moving_time INTEGER DEFAULT '0' NULL");
			db.execSQL("alter table t_track_info add max_speed FLOAT DEFAULT '65535' NULL");
			db.execSQL("alter table t_track_info add max_altitude DOUBLE DEFAULT '65535' NULL");
			db.execSQL("alter table t_track_info add min_altitude DOUBLE DEFAULT '65535' NULL");
			db.execSQL(wayMarkSql);
			db.execSQL(markIndexSql);
			db.execSQL(photoMarkIndexSql);			
		}
	}
}
