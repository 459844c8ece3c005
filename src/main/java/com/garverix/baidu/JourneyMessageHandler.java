/*
 * Refreshes the journey screen's track info when a message arrives. Messages are ignored unless a
 * recorder exists, is recording and is not in browse mode.
 */
package com.garverix.baidu;

import android.os.Handler;
import android.os.Message;

final class JourneyMessageHandler extends Handler {
	private JourneyActivity activity;

	JourneyMessageHandler(JourneyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.trackRecorder == null || !activity.trackRecorder.isRecording()
				|| activity.trackRecorder.getMode() == TrackMode.MODE_BROWSE) {

		} else {
			// 更新航迹信息
			activity.showTrackInfo(activity.trackRecorder.getRecordingTrack());
			super.handleMessage(msg);
		}
	}

}
