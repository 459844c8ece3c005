package com.garverix.baidu;

import java.util.TimerTask;

final class TrackTimerTask extends TimerTask {

	private TrackController recorder;

	TrackTimerTask(TrackController recorder) {
	    super();
	    this.recorder = recorder;
    }

	@Override
	public void run() {
		// Nothing runs while no track is recording.
		if (recorder.recordingTrack == null) {
			return;
		}

		// 时间加1秒
		recorder.recordingTrack.setDurationTime(recorder.recordingTrack.getDurationTime() + 1);
		recorder.saveTrackPeriodically();

		if (JourneyActivity.getInstance() != null) {
			JourneyActivity.getInstance().requestRefresh();
		}

		final TrackMapActivity map = TrackMapActivity.getInstance();
		if (map != null) {
			// The timer thread may not touch views, so the map refresh runs on the UI thread.
			map.runOnUiThread(new Runnable() { public void run() { map.checkDurationDialog(); } });
		}
	}
}
