/*
 * Turns export messages into dialog updates: what 0 shows failure with the String in obj, 1 shows
 * the fixed success text, and 2 updates status from obj. Other codes are ignored.
 */
package com.garverix.baidu.export;

import android.os.Handler;
import android.os.Message;

import com.garverix.baidu.R;

final class ExportMessageHandler extends Handler
{
	private TrackExporter owner;
	
	ExportMessageHandler(TrackExporter exporter)
	{
		owner = exporter;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 0:
			owner.showDialogResult((String)message.obj, false);
			break;
		case 1:
			owner.showDialogResult(owner.context.getString(R.string.tracklist_export_success), true);
			break;
		case 2:
			owner.updateDialogStatus((String)message.obj);
			break;
		}
		super.handleMessage(message);
	}
}
