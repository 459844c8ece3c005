/*
 * Runs on the import check thread's looper and turns message 1 into a call to the dialog's
 * importTrack, so the import happens on that thread; other messages are ignored.
 */
package com.garverix.baidu.export;

import android.os.Handler;
import android.os.Message;

/**
 * 处理发送来的消息
 */
final class ImportCheckHandler extends Handler
{
	/** 所有者 */
	private ImportCheckThread thread;
	
	
	ImportCheckHandler(final ImportCheckThread thread)
	{
		this.thread = thread;
	}
	
	
	@Override
	public final void handleMessage(final Message msg)
	{
		switch (msg.what)
    	{
    		case 1:
    			// 导入轨迹
    			this.thread.dialog.importTrack();
    			break;
    			
    		default:
    			break;
    	}
	}
}
