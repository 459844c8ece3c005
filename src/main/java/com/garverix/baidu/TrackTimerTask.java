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
		recorder.recordingTrack.setDuration(recorder.recordingTrack.getDuration() + 1);
		recorder.saveTrackPeriodically();

		if (JourneyActivity.getInstance() != null) {
			JourneyActivity.getInstance().requestRefresh();
		}

		if (TrackMapActivity.getInstance() != null) {
			TrackMapActivity.getInstance().updateTrackInfo(recorder.recordingTrack.getTrackInfo());
		}
	}
}
