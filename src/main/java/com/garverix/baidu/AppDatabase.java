/*
 * Wraps one SQLite database, opened through TrackDatabaseHelper on the file "garverix.db". open()
 * must succeed before any other method does work. Until then, database stays null and every method
 * returns its failure value: -1, false or null. Most SQL errors are logged under the Database tag
 * and turned into those same failure values instead of being thrown.
 */
package com.garverix.baidu;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garverix.baidu.utils.LogTag;

public final class AppDatabase {
   private TrackDatabaseHelper openHelper = null;

   private SQLiteDatabase database = null;

   static void logWarning(String message) {
      App.getInstance().getLogger().warn(LogTag.Database, message);
   }

   private static void logError(String message) {
      App.getInstance().getLogger().error(LogTag.Database, message);
   }

   /**
    * getWritableDatabase goes through the helper. On failure a warning is logged and database
    * stays null, so later calls keep returning failure values.
    */
   public final boolean open() {
      try {
         database = openHelper.getWritableDatabase();
         return true;
      } catch (SQLiteException e) {
         logWarning("open error:" + e.getMessage());
         return false;
      }
   }
   
   public AppDatabase(Context context) {
      super();
      openHelper = new TrackDatabaseHelper(this, context, "garverix.db");
   }
   
   public final boolean execSql(String sql) {
      if (database == null) {
         return false;
      }

      try {
         database.execSQL(sql);
         return true;
      } catch (SQLException e) {
         logError("exec sql error:" + e.getMessage());
         return false;
      }

   }

   /**
    * Returns 0 once a transaction has begun and -1 when nothing is open. A caller calls
    * setTransactionSuccessful before endTransaction, or SQLite rolls the work back.
    */
   public final int beginTransaction() {
      if (database == null) {
         return -1;
      }
      database.beginTransaction();
      return 0;
   }
   
   public final Cursor query(String sql) {
      if (database == null) {
         return null;
      }

      try {
         return database.rawQuery(sql, null);
      } catch (SQLException e) {
         logError("exec sql error:" + e.getMessage());
         return null;
      }
   }
   
   public final Cursor query(String sql, String[] args) {
      if (database == null) {
         return null;
      }
      return database.rawQuery(sql, args);
   }

   public final int endTransaction() {
      if (database == null) {
         return -1;
      }
      database.endTransaction();
      return 0;
   }
   
   /**
    * Returns -1 when no database is open, when the name is null or empty, or when the SQL fails.
    * Otherwise it returns the value of count(*), for example 5 for a table of five rows, or 0 if
    * the cursor came back empty. The cursor is closed on both paths.
    */
   public final int countRows(String table) {
      if (database == null || table == null || table.length() == 0) {
         return -1;
      }

      try {
         Cursor cursor = database.rawQuery("select count(*) from " + table, null);
         if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
         }
         else {
            if (cursor != null) {
               cursor.close();
            }

            return 0;
         }
      } catch (SQLException e) {
         logError("exec sql error:" + e.getMessage());
         return -1;
      }
   }

   public final int setTransactionSuccessful() {
      if (database == null) {
         return -1;
      }
      database.setTransactionSuccessful();
      return 0;
   }

   /**
    * Returns true only when "select * ... limit 1" yields at least one row. A failed query is
    * logged and gives false.
    */
   public final boolean tableExists(String table) {
      if (database == null || table == null || table.length() == 0) {
         return false;
      }

      try {
         Cursor cursor = database.rawQuery("select * from " + table + " limit 1", null);
         if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            return true;
         }
         else {
            if (cursor != null) {
               cursor.close();
            }

            return false;
         }
      } catch (SQLException e) {
         logError("exec sql error:" + e.getMessage());
         return false;
      }
   }
}
