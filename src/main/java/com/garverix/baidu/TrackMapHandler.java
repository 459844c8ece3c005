/*
 * Acts on the message codes that TrackMapThread sends for MarkCursorLoader. These reschedule the
 * loader, show an error toast, end loading after refreshing focus, and deliver photo bitmaps to
 * the map activity.
 */
package com.garverix.baidu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garverix.baidu.utils.LogTag;

final class TrackMapHandler extends Handler {
	private MarkCursorLoader owner = null;

	TrackMapHandler(MarkCursorLoader loader) {
		owner = loader;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Code 0 reposts the loader after sleepTime and reports any sleepTime above 1. Codes 4 and
		// 5 repost it after a short delay or after 1000 ms.
		if (msg.what == 0) {
			if (owner.handler != null) {
				owner.handler.postDelayed(owner.loaderThread, owner.sleepTime);
				if (owner.sleepTime > 1) {
					owner.mapActivity.onRefreshResult(owner.sleepTime);
				}
			}
			return;
		} else if (msg.what == 1) {
			Toast.makeText(owner.mapActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			owner.mapActivity.updateInfoValue(-1, null, null);
			return;
		} else if (msg.what == 3) {
			TrackMapActivity.getInstance().refreshFocus();
			owner.stop();
			return;
		} else if (msg.what == 4) {
			// The delay is 5 while the map page is active and 50 otherwise.
			owner.handler.postDelayed(owner.loaderThread, TrackMapActivity
					.isMapPageActive() ? 5 : 50);
			return;
		} else if (msg.what == 5) {
			owner.handler.postDelayed(owner.loaderThread, 1000);
			return;
		} else if (msg.what == 2) {
			owner.mapActivity.setPhotoBitmap((Bitmap) msg.obj, false);
			return;
		}
		App.getInstance().getLogger().log(LogTag.TrackMapActivity,
				"TrackMapThrad default");
		return;
	}
}
