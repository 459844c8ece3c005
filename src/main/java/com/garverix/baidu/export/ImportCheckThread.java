/*
 * Checks an import backup on its own Looper thread: it unzips the database, reads the backup-info
 * row and the track row into the dialog, and tells the dialog's uiHandler the outcome (1 unzip
 * failed, 2 no usable row, 3 track ready). It then keeps looping so the dialog's handler can run
 * importTrack here, and once the looper is quit it clears the handler, releases resources and
 * clears the looper.
 */
package com.garverix.baidu.export;

import android.database.Cursor;
import android.os.Looper;

import com.garverix.baidu.data.TrackInfo;

/**
 * 一次性线程——通过发送消息启动处理任务
 */
final class ImportCheckThread extends Thread
{
	/** 对话框所有者，负责任务执行结果的显示 */
	final ImportProcessDialog dialog;
	

	ImportCheckThread(final ImportProcessDialog dialog)
	{
		this.dialog = dialog;
	}
	

	@Override
	public final void run()
	{
		ImportProcessDialog.logInfo("thread start!!!!!!");
		// The Looper must exist before the handler is created, because the handler binds to this
		// thread's looper.
		Looper.prepare();
		dialog.looper = Looper.myLooper();
		dialog.handler = new ImportCheckHandler(ImportCheckThread.this);
		
		// 解压文件
		if (dialog.unzipDatabase() == -1)
		{
			// 解压失败
			dialog.uiHandler.sendMessage(dialog.uiHandler.obtainMessage(1));
		}
		else
		{
			// 查询备份信息表
			int errorType = -1;
    		Cursor cursor = dialog.database.queryRaw("select * from t_backup_info");
    		if (cursor != null)
    		{
    			// Only the first row is read; an empty table or a null cursor leaves errorType at
    			// -1.
    			if (cursor.moveToFirst())
    			{
    				dialog.backupTime = cursor.getString(cursor.getColumnIndex("backup_time"));
    				dialog.softType = cursor.getInt(cursor.getColumnIndex("soft_type"));
    				dialog.dbVersion = cursor.getInt(cursor.getColumnIndex("db_version"));
    				dialog.softVersion = cursor.getInt(cursor.getColumnIndex("soft_version"));
    				errorType = 0;
    			}
    			cursor.close();
    		}
    		
    		// 备份表信息异常
    		if (errorType == -1)
    		{
    			dialog.uiHandler.sendMessage(dialog.uiHandler.obtainMessage(2));
    		}
    		else
    		{
                // 读取出该轨迹的信息
                Cursor trackCursor = dialog.database.queryRaw("select * from t_track_info");
                if (trackCursor != null)
                {
                	if (trackCursor.moveToFirst())
                	{
                		dialog.trackInfo = TrackInfo.fromCursor(trackCursor);
                	}
                	trackCursor.close();
                }
                
                if (dialog.trackInfo == null)
                {
                	dialog.uiHandler.sendMessage(dialog.uiHandler.obtainMessage(2));
                }
                else
                {
        			dialog.uiHandler.sendMessage(dialog.uiHandler.obtainMessage(3));
                }
    		}
		}

		// Blocks here handling messages until the looper is quit, so the cleanup below runs only
		// after that.
		Looper.loop();
		ImportProcessDialog.logInfo("thread exit!!!!!!!!!");
		dialog.handler = null;
		dialog.releaseResources();
		dialog.looper = null;
	}
}
