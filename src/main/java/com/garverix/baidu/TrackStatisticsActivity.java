/*
 * Shows the distance, times, speeds and altitudes of one track in eight text views. onCreate binds
 * the views first, then picks the track from the intent: NewTrack gives the recorder's recording
 * track, otherwise UpdateTrack gives its display track, otherwise the TrackInfo parcel is used.
 * The latest instance is kept in a static field that getInstance exposes, and showTrackInfo is
 * public, so a running page can be refreshed with another track.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garverix.baidu.data.TrackInfo;

/**
 * Statistics page hosted inside TrackInfoActivity; it takes its track the same way as
 * TrackEditActivity (new track, displayed track or the "TrackInfo" extra).
 */
public class TrackStatisticsActivity extends Activity {
	/**
	 * Set in the constructor, before onCreate, and cleared in onDestroy; getInstance can therefore
	 * return null or a page whose views are not bound yet.
	 */
	private static TrackStatisticsActivity instance = null;
	public static TrackStatisticsActivity getInstance() { return instance; }

	private TextView distanceView;
	private TextView durationView;
	private TextView movingTimeView;
	private TextView maxSpeedView;
	private TextView averageSpeedView;
	private TextView averageMovingSpeedView;
	private TextView maxAltitudeView;
	private TextView minAltitudeView;

	public TrackStatisticsActivity() {
		instance = this;
	}

	public final void showTrackInfo(TrackInfo info) {
		// A null track leaves the views as they are; no text is cleared.
		if (info == null)
			return;
		distanceView.setText(info.getDistanceText());
		durationView.setText(info.formatDuration());
		movingTimeView.setText(info.formatMovingTime());
		maxSpeedView.setText(info.getMaxSpeedText());
		averageSpeedView.setText(info.getAverageSpeedText());
		averageMovingSpeedView.setText(info.getMovingAverageSpeedText());
		maxAltitudeView.setText(info.getMaxAltitudeText());
		minAltitudeView.setText(info.getMinAltitudeText());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_statistics);
		distanceView = (TextView) findViewById(R.id.tv_statistics_distance);
		durationView = (TextView) findViewById(R.id.tv_statistics_durationtime);
		movingTimeView = (TextView) findViewById(R.id.tv_statistics_movingtime);
		maxSpeedView = (TextView) findViewById(R.id.tv_statistics_maxspeed);
		averageSpeedView = (TextView) findViewById(R.id.tv_statistics_averagespeed);
		averageMovingSpeedView = (TextView) findViewById(R.id.tv_statistics_averagemovingspeed);
		maxAltitudeView = (TextView) findViewById(R.id.tv_statistics_maxaltitude);
		minAltitudeView = (TextView) findViewById(R.id.tv_statistics_minaltitude);

		Intent intent = getIntent();
		// NewTrack is checked first, so it wins when both flags are set.
		if (intent.getBooleanExtra("NewTrack", false)) {
			showTrackInfo(App.getInstance().getTrackRecorder().getRecordingTrack());
		} else if (intent.getBooleanExtra("UpdateTrack", false)) {
			showTrackInfo(App.getInstance().getTrackRecorder().getDisplayTrack());
		} else {
			showTrackInfo((TrackInfo) intent.getParcelableExtra("TrackInfo"));
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so getInstance returns null once this page is destroyed.
		instance = null;
		super.onDestroy();
	}
}
