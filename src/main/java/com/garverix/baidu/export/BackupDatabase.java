/*
 * Builds a standalone SQLite backup file for track data and reads it back. A caller either creates
 * a fresh file with createDatabaseFile, which sets up six empty tables, or opens an existing one
 * with openDatabase. Both store the handle in the single database field that every other method
 * uses. Each insert method turns one data object into one literal SQL statement, with text passed
 * through quote. The guarded methods return -1 when no handle is set or the argument is null, and
 * 0 otherwise. Rows are batched by calling beginTransaction, the inserts,
 * setTransactionSuccessful, endTransaction, and finally close.
 */
package com.garverix.baidu.export;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garverix.baidu.App;
import com.garverix.baidu.data.MarkExtend;
import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.data.MarkInfo;
import com.garverix.baidu.utils.LogTag;

import java.io.File;

/*
 * 助手类，支持数据备份
 */
public final class BackupDatabase
{
	/**
	 * One row per backup, keyed by its time text; insertBackupInfo writes it.
	 */
	private final String createBackupInfoSql = "CREATE TABLE [t_backup_info] ([backup_time] TIMESTAMP  NOT NULL PRIMARY KEY,"
			+ "[soft_type] INTEGER  NOT NULL,[soft_version] INTEGER  NOT NULL,[db_version] INTEGER  NOT NULL)";

	/**
	 * Keyed by start_time, so two tracks with the same start text cannot both be stored. The mark
	 * tables carry a track_time column of the same type, but no foreign key is declared, so
	 * nothing here ties rows together.
	 */
	private final String createTrackInfoSql = "CREATE TABLE [t_track_info] ([start_time] TIMESTAMP  PRIMARY KEY NOT NULL,"
			+ "[duration_time] INTEGER DEFAULT '0' NOT NULL,[name] VARCHAR(60)  NULL,[remark] TEXT  NULL,[status] INTEGER DEFAULT '0' NOT NULL,"
			+ "[activity_type] INTEGER DEFAULT '0' NOT NULL,[distance] FLOAT DEFAULT '0' NULL,[moving_time] INTEGER DEFAULT '0' NOT NULL,"
			+ "[max_speed] FLOAT DEFAULT '65535' NOT NULL,[max_altitude] DOUBLE DEFAULT '65535' NOT NULL,[min_altitude] DOUBLE DEFAULT '65535' NOT NULL,"
			+ "[soft_code] INTEGER DEFAULT '0' NULL)";

	/**
	 * calibration_longitude and calibration_latitude allow NULL, but insertMarkInfo always writes
	 * a double into them, so rows written by this class never hold NULL there.
	 */
	private final String createMarkInfoSql = "CREATE TABLE [t_mark_info] ([id] INTEGER  NOT NULL PRIMARY KEY,"
			+ "[track_time] TIMESTAMP  NOT NULL,[mark_time] TIMESTAMP  NOT NULL,[longitude] DOUBLE  NOT NULL,"
			+ "[latitude] DOUBLE  NOT NULL,[calibration_longitude] DOUBLE  NULL,[calibration_latitude] DOUBLE  NULL,"
			+ "[accuracy] FLOAT  NOT NULL,[speed] FLOAT  NOT NULL,[altitude] DOUBLE  NOT NULL,"
			+ "[distance] FLOAT  NOT NULL,[mark_type] int DEFAULT '0' NOT NULL)";

	/**
	 * Like the mark extend and way mark tables, every text column is NOT NULL, which is why quote
	 * writes an empty literal for a null field.
	 */
	private final String createPhotoMarkSql = "CREATE TABLE [t_photo_mark] ([id] INTEGER  NOT NULL PRIMARY KEY,"
			+ "[track_time] TIMESTAMP  NOT NULL,[photo_type] INTEGER  NOT NULL,[photo_path] VARCHAR(256)  NOT NULL,"
			+ "[address] TEXT  NOT NULL,[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	private final String createMarkExtendSql = "CREATE TABLE [t_mark_extend] ([id] INTEGER  NOT NULL PRIMARY KEY,"
			+ "[track_time] TIMESTAMP  NOT NULL,[address] TEXT  NOT NULL,[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	private final String createWayMarkSql = "CREATE TABLE [t_way_mark] ([id] INTEGER  NOT NULL PRIMARY KEY,"
			+ "[track_time] TIMESTAMP  NOT NULL,[name] VARCHAR(30)  NOT NULL,[address] TEXT  NOT NULL,"
			+ "[address_status] INTEGER  NOT NULL,[remark] TEXT  NOT NULL)";

	// 数据库操作对象
	private SQLiteDatabase database = null;

	/*
	 * 输出错误信息
	 */
	private static void logError(String errText)
	{
		// Reports through the application logger under the Backup tag; openDatabase and queryRaw
		// use it for the errors they catch.
		App.getInstance().getLogger().log(LogTag.Backup, errText);
	}

	/*
	 * 将字符串转为 SQL 文本常量，单引号转义
	 */
	private static String quote(String text)
	{
		// A null field is stored as an empty text (the mark columns are NOT NULL), never as the
		// word null. Doubling quotes keeps values such as O'Brien from ending the literal: it
		// becomes 'O''Brien'.
		return "'" + (text == null ? "" : text.replace("'", "''")) + "'";
	}

	/*
	 * 开始事务处理
	 */
	public final int beginTransaction()
	{
		// Without a handle no transaction is started, and the caller gets -1.
		if (this.database == null)
		{
			return -1;
		}
		else
		{
			// Each begin must be paired with endTransaction on the same handle, or the batch is
			// never finished.
			this.database.beginTransaction();
			return 0;
		}
	}

	/**
	 * 
	 * 向表 t_mark_extend 中插入一条记录
	 * 
	 * @param markExtend
	 *            MarkExtend 对象
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertMarkExtend(MarkExtend markExtend)
	{
		// -1 covers both a missing handle and a null mark; nothing is written in either case.
		if (this.database == null || markExtend == null)
		{
			return -1;
		}
		else
		{
			int id = markExtend.getMarkId();
			String trackTime = markExtend.getTrackTime();
			String address = markExtend.getAddress();
			int addressStatus = markExtend.getAddressStatus();
			String remark = markExtend.getRemark();
			// The column names are single-quoted, and SQLite reads them as names in this position.
			// With id 5, trackTime "T1", a null address, status 0 and a null remark, the values
			// part is (5,'T1','',0,'').
			String insertMarkSql = "insert into t_mark_extend("
					+ "'id','track_time','address','address_status','remark') values ("
					+ +id
					+ ","
					+ quote(trackTime)
					+ ","
					+ quote(address)
					+ ","
					+ addressStatus + "," + quote(remark) + ")";
			// A repeated id breaks the primary key; execSQL then throws SQLException, which is not
			// caught here, so the caller gets an exception instead of -1.
			this.database.execSQL(insertMarkSql);
			return 0;
		}
	}

	/**
	 * 
	 * 向表 t_photo_mark 中插入一条记录
	 * 
	 * @param photoMark
	 *            PhotoMark 对象
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertPhotoMark(PhotoMark photoMark)
	{
		if (this.database == null || photoMark == null)
		{
			return -1;
		}
		else
		{
			int id = photoMark.getMarkId();
			String trackTime = photoMark.getTrackTime();
			int photoType = photoMark.getPhotoType();
			String photoPath = photoMark.getPhotoPath();
			String address = photoMark.getAddress();
			int addressStatus = photoMark.getAddressStatus();
			String remark = photoMark.getRemark();
			// The values follow the order of the column list given here, not the order of the
			// table declaration.
			String insertPhotoSql = "insert into t_photo_mark("
					+ "'id','track_time','photo_type','photo_path','address','address_status','remark') "
					+ "values (" + id + "," + quote(trackTime) + "," + photoType
					+ "," + quote(photoPath) + "," + quote(address) + "," + addressStatus
					+ "," + quote(remark) + ")";
			this.database.execSQL(insertPhotoSql);
			return 0;
		}
	}

	/**
	 * 
	 * 向表 t_track_info 中插入一条记录
	 * 
	 * @param trackInfo
	 *            TrackInfo 对象
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertTrackInfo(TrackInfo trackInfo)
	{
		if (this.database == null || trackInfo == null)
		{
			return -1;
		}
		else
		{
			// Numeric fields go into the SQL through Java string conversion, so a float distance
			// of 1.5f appears as 1.5. The strings start_time, name and remark are quoted.
			String startTime = trackInfo.getStartTime();
			long durationTime = trackInfo.getDurationTime();
			String name = trackInfo.getName();
			int status = trackInfo.getStatus();
			String remark = trackInfo.getRemark();
			int activityType = trackInfo.getActivityType();
			int softCode = trackInfo.getSoftCode();
			float distance = trackInfo.getDistance();
			long movingTime = trackInfo.getMovingTime();
			float maxSpeed = trackInfo.getMaxSpeed();
			double maxAltitude = trackInfo.getMaxAltitude();
			double minAltitude = trackInfo.getMinAltitude();
			// The soft_code column is not filled with its default here, since the value always
			// comes from the TrackInfo.
			String insertTrackInfoSql = "insert into t_track_info("
					+ "'start_time','duration_time','name','status','remark','activity_type'"
					+ ",'soft_code','distance','moving_time','max_speed','max_altitude'"
					+ ",'min_altitude') values (" + quote(startTime) + "," + durationTime
					+ "," + quote(name) + "," + status + "," + quote(remark) + "," + activityType
					+ "," + softCode + "," + distance + "," + movingTime + ","
					+ maxSpeed + "," + maxAltitude + "," + minAltitude + ")";
			this.database.execSQL(insertTrackInfoSql);
			return 0;
		}
	}

	/**
	 * 
	 * 向表 t_way_mark 中插入一条记录
	 * 
	 * @param wayMark
	 *            WayMark 对象
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertWayMark(WayMark wayMark)
	{
		if (this.database == null || wayMark == null)
		{
			return -1;
		}
		else
		{
			int id = wayMark.getMarkId();
			String trackTime = wayMark.getTrackTime();
			String name = wayMark.getName();
			String address = wayMark.getAddress();
			int addressStatus = wayMark.getAddressStatus();
			String remark = wayMark.getRemark();
			// Same pattern as the mark extend insert. The name column is VARCHAR(30), but SQLite
			// does not enforce that length.
			String insertWaySql = "insert into t_way_mark("
					+ "'id','track_time','name','address','address_status','remark') values ("
					+ +id + "," + quote(trackTime) + "," + quote(name) + "," + quote(address)
					+ "," + addressStatus + "," + quote(remark) + ")";
			this.database.execSQL(insertWaySql);
			return 0;
		}
	}

	/**
	 * 
	 * 向表 t_mark_info 中插入一条记录
	 * 
	 * @param markInfo
	 *            MarkInfo 对象
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertMarkInfo(MarkInfo markInfo)
	{
		if (this.database == null || markInfo == null)
		{
			return -1;
		}
		else
		{
			int id = markInfo.getMarkId();
			String trackTime = markInfo.getTrackTime();
			String markTime = markInfo.getMarkTime();
			int markType = markInfo.getMarkType();
			double longitude = markInfo.getLongitude();
			double latitude = markInfo.getLatitude();
			double calibrationLongitude = markInfo.getCalibrationLongitude();
			double calibrationLatitude = markInfo.getCalibrationLatitude();
			float accuracy = markInfo.getAccuracy();
			float speed = markInfo.getSpeed();
			double altitude = markInfo.getAltitude();
			float distance = markInfo.getDistance();
			// mark_type is listed fourth although the table declares it last; the values are
			// matched by the named list, so the two orders need not agree.
			String insertMarkInfoSql = "insert into t_mark_info("
					+ "'id','track_time','mark_time','mark_type','longitude','latitude','calibration_longitude','calibration_latitude','accuracy','speed','altitude','distance') values ("
					+ id
					+ ","
					+ quote(trackTime)
					+ ","
					+ quote(markTime)
					+ ","
					+ markType
					+ ","
					+ longitude
					+ ","
					+ latitude
					+ ","
					+ calibrationLongitude
					+ ","
					+ calibrationLatitude
					+ ","
					+ accuracy
					+ "," + speed + "," + altitude + "," + distance + ")";
			this.database.execSQL(insertMarkInfoSql);
			return 0;
		}
	}

	/**
	 * 根据文件创建数据库
	 * 
	 * @param distFile
	 *            指定数据库文件
	 * @return 0：成功－－<br>
	 *         -1：失败－－
	 */
	public final int createDatabaseFile(File distFile)
	{
		// Only a null file gives -1. Errors from SQLite while opening or creating tables are
		// thrown to the caller.
		if (distFile == null)
		{
			return -1;
		}
		else
		{
			// Deleting first matters because the CREATE TABLE statements have no IF NOT EXISTS. On
			// an existing backup file they would throw instead of starting fresh.
			if (distFile.exists())
			{// 备份文件已存在则先删除
				distFile.delete();
			}
			// The new handle replaces whatever the field held, and every later insert and
			// transaction call uses it.
			this.database = SQLiteDatabase.openOrCreateDatabase(distFile, null);
			this.database.execSQL(this.createBackupInfoSql);
			this.database.execSQL(this.createTrackInfoSql);
			this.database.execSQL(this.createMarkInfoSql);
			this.database.execSQL(this.createPhotoMarkSql);
			this.database.execSQL(this.createMarkExtendSql);
			this.database.execSQL(this.createWayMarkSql);
			return 0;
		}
	}

	/**
	 * 向表 t_backup_info 中插入一条记录
	 * 
	 * @param backTime
	 *            String 格式的备份时间
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int insertBackupInfo(String backTime)
	{
		if (this.database == null)
		{
			return -1;
		}
		else
		{
			// soft_version records the running app's version code. soft_type and db_version are
			// fixed at 2 and 3 for every backup written.
			int softwareVersion = App.getInstance().getVersionCode();
			String sql = "insert into t_backup_info ('backup_time','soft_type','soft_version','db_version') values ("
					+ quote(backTime)
					+ ","
					+ 2
					+ "," + softwareVersion + "," + 3 + ")";
			this.database.execSQL(sql);
			return 0;
		}
	}

	/**
	 * 打开数据库
	 * 
	 * @param dbPath
	 *            数据库路径
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int openDatabase(String dbPath)
	{
		int result;
		// 传入参数非法
		if (dbPath == null)
		{
			result = -1;
		}
		else
		{
			try
			{
				// OPEN_READWRITE does not create a file, so a missing path fails with
				// SQLiteException. That case is logged and returns -1, and the field keeps its
				// previous value.
				this.database = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);
				result = 0;
			}
			// 打开数据库出错
			catch (SQLiteException sqle)
			{
				// 输出错误信息
				logError("openDB:" + sqle.getMessage());
				result = -1;
			}
		}

		return result;
	}

	/**
	 * 事务处理结束
	 * 
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int endTransaction()
	{
		// Ends the transaction opened by beginTransaction. It commits only if
		// setTransactionSuccessful was called in between; otherwise every insert since the begin
		// is rolled back.
		if (this.database == null)
			return -1;
		else
		{
			this.database.endTransaction();
			return 0;
		}
	}

	/**
	 * 事务处理设置成功
	 * 
	 * @return 0：成功<br>
	 *         -1：失败
	 */
	public final int setTransactionSuccessful()
	{
		if (this.database == null)
			return -1;
		else
		{
			// Must come after the last insert and before endTransaction, so the batch is kept
			// rather than rolled back.
			this.database.setTransactionSuccessful();
			return 0;
		}
	}

	/**
	 * 数据库查询操作
	 * 
	 * @param sql
	 *            查询语句
	 * @return 成功：返回指向结果集的 Cursor 对象<br>
	 *         失败：null
	 */
	public final Cursor queryRaw(String sql)
	{
		if (this.database == null)
			return null;
		else
		{
			try
			{
				// No bind arguments are passed, so sql must be complete as given. The caller owns
				// the returned Cursor and closes it; null means either no handle or a failed
				// query.
				return this.database.rawQuery(sql, null);
			} catch (SQLException expSQL)
			{
				// 输出错误信息
				logError("exec sql error:" + expSQL.getMessage());
				return null;
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public final void close()
	{
		// Does nothing if no database was ever opened or created.
		if (this.database != null)
			this.database.close();
	}
}
