/*
 * Handles messages for the track editor; every message goes to the base Handler except "what" 1
 * while the editor has no track info.
 */
package com.garverix.baidu;

import android.os.Handler;
import android.os.Message;

final class TrackEditHandler extends Handler {
	
	private TrackEditActivity activity;

	TrackEditHandler(TrackEditActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (activity.trackInfo == null) {
				break;
			}
		default:
			super.handleMessage(message);
			break;
		}
	}
}
