/*
 * Shows a journey screen with two groups of readings. The first is the current fix (speed,
 * altitude and accuracy) from App's GPS monitor. The second is the summary figures of the track
 * that the TrackController offers for display. Both groups are drawn on creation and after a
 * configuration change. requestRefresh is public and posts to a JourneyMessageHandler bound to
 * this activity, and showLocation and showTrackInfo are the rendering entry points. The static
 * instance, the handler and the controller reference stay set until onDestroy.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.utils.LogTag;

public class JourneyActivity extends Activity {
    /**
     * Package-visible and taken from App in onCreate. showTrackInfo and requestRefresh read it,
     * and onDestroy clears it.
     */
    TrackController trackRecorder;
    private static JourneyActivity instance;
    private TextView speedView;
    private TextView speedUnitView;
    private TextView altitudeView;
    private TextView altitudeUnitView;
    private TextView accuracyView;
    private TextView accuracyUnitView;
    private TextView distanceView;
    private TextView maxSpeedView;
    private TextView durationView;
    private TextView averageSpeedView;
    private TextView movingTimeView;
    private TextView averageMovingSpeedView;
    private TextView maxAltitudeView;
    private TextView minAltitudeView;
    private TextView oldVersionPromptView;
    /**
     * Created in the constructor and cleared in onDestroy, which makes requestRefresh do nothing
     * once the activity is gone.
     */
    private Handler handler;

    public JourneyActivity() {
        this.trackRecorder = null;
        this.handler = new JourneyMessageHandler(this);
        // The static reference lets other code reach this screen through getInstance. It is null
        // before the first construction and after onDestroy.
        JourneyActivity.instance = this;
    }

    public static JourneyActivity getInstance() {
        return JourneyActivity.instance;
    }

    private static void logInfo(final String message) {
        App.getInstance().getLogger().info(LogTag.JourneyActivity, message);
    }

    /**
     * Must run after every setContentView; otherwise the fields would point at views from a
     * discarded layout.
     */
    private void bindViews() {
        this.speedView = (TextView)this.findViewById(R.id.tv_journey_speed);
        this.speedUnitView = (TextView)this.findViewById(R.id.tv_journey_speed_unit);
        this.altitudeView = (TextView)this.findViewById(R.id.tv_journey_altitude);
        this.altitudeUnitView = (TextView)this.findViewById(R.id.tv_journey_altitude_unit);
        this.accuracyView = (TextView)this.findViewById(R.id.tv_journey_accuracy);
        this.accuracyUnitView = (TextView)this.findViewById(R.id.tv_journey_accuracy_unit);
        this.distanceView = (TextView)this.findViewById(R.id.tv_journey_distance);
        this.maxSpeedView = (TextView)this.findViewById(R.id.tv_journey_maxspeed);
        this.durationView = (TextView)this.findViewById(R.id.tv_journey_durationtime);
        this.averageSpeedView = (TextView)this.findViewById(R.id.tv_journey_averagespeed);
        this.movingTimeView = (TextView)this.findViewById(R.id.tv_journey_movingtime);
        this.averageMovingSpeedView = (TextView)this.findViewById(R.id.tv_journey_averagemovingspeed);
        this.maxAltitudeView = (TextView)this.findViewById(R.id.tv_journey_maxaltitude);
        this.minAltitudeView = (TextView)this.findViewById(R.id.tv_journey_minaltitude);
        this.oldVersionPromptView = (TextView)this.findViewById(R.id.tv_oldversion_prompt);
    }

    /**
     * With no fix, each reading shows -- and its unit is hidden. Speed arrives in metres per
     * second and is multiplied by 3.6, so 5 m/s shows 18.00. Altitude keeps two decimals and
     * accuracy none. String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public final void showLocation(final Location location) {
        if (location == null) {
            this.speedView.setText("--");
            this.speedUnitView.setVisibility(View.GONE);
            this.altitudeView.setText("--");
            this.altitudeUnitView.setVisibility(View.GONE);
            this.accuracyView.setText("--");
            this.accuracyUnitView.setVisibility(View.GONE);
        }
        else {
            this.speedView.setText(String.format("%.2f", location.getSpeed() * 3.6f));
            this.speedUnitView.setVisibility(View.VISIBLE);
            this.altitudeView.setText(String.format("%.2f", location.getAltitude()));
            this.altitudeUnitView.setVisibility(View.VISIBLE);
            this.accuracyView.setText(String.format("%.0f", location.getAccuracy()));
            this.accuracyUnitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null track resets every field to zero or -- and hides the prompt view.
     */
    public final void showTrackInfo(final TrackInfo trackInfo) {
        if (trackInfo == null) {
            this.distanceView.setText("0.00");
            this.durationView.setText("0:00");
            this.movingTimeView.setText("0:00");
            this.maxSpeedView.setText("--");
            this.averageSpeedView.setText("--");
            this.averageMovingSpeedView.setText("--");
            this.maxAltitudeView.setText("--");
            this.minAltitudeView.setText("--");
            this.oldVersionPromptView.setVisibility(View.GONE);
        }
        else {
            this.distanceView.setText(trackInfo.getDistanceText());
            this.durationView.setText(trackInfo.formatDuration());
            this.movingTimeView.setText(trackInfo.formatMovingTime());
            // The derived fields show -- only when all four hold: the screen is not browsing, the
            // recorder is recording, its track is not ready, and location is inactive. In every
            // other case they are filled.
            if (this.trackRecorder.getMode() != TrackMode.MODE_BROWSE && this.trackRecorder.isRecording() && !this.trackRecorder.isTrackReady() && !App.getInstance().getLocationHelper().isLocationActive()) {
            	this.maxSpeedView.setText("--");
                this.averageSpeedView.setText("--");
                this.averageMovingSpeedView.setText("--");
                this.maxAltitudeView.setText("--");
                this.minAltitudeView.setText("--");
            }
            else {
                this.maxSpeedView.setText(trackInfo.getMaxSpeedText());
                // In live mode the average speed comes from the recorder; in browse mode it comes
                // from the stored track.
                if (this.trackRecorder.getMode() != TrackMode.MODE_BROWSE) {
                    this.averageSpeedView.setText(this.trackRecorder.getAverageSpeedText());
                }
                else {
                    this.averageSpeedView.setText(trackInfo.getAverageSpeedText());
                }
                this.maxAltitudeView.setText(trackInfo.getMaxAltitudeText());
                this.minAltitudeView.setText(trackInfo.getMinAltitudeText());
                this.averageMovingSpeedView.setText(trackInfo.getMovingAverageSpeedText());
            }
            // A track whose soft code is below 6 shows the prompt view; 6 and above hide it.
            if (trackInfo.getSoftCode() < 6) {
            	this.oldVersionPromptView.setVisibility(View.VISIBLE);
            }
            else {
            	this.oldVersionPromptView.setVisibility(View.GONE);
            }
        }
    }

    public final void requestRefresh() {
        // Only queues an empty message; the handler does the actual screen update. Nothing is sent
        // in browse mode, before onCreate, or after onDestroy.
        if (this.handler != null && this.trackRecorder != null && this.trackRecorder.getMode() != TrackMode.MODE_BROWSE) {
            this.handler.sendMessage(this.handler.obtainMessage());
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // Re-inflating the layout replaces every view, so binding and both refresh steps must
        // follow. The location numbers are filled only when location is active and a last fix
        // exists; otherwise they keep the new layout's text.
        this.setContentView(R.layout.journey_info);
        this.bindViews();
        this.showTrackInfo(this.trackRecorder.getDisplayTrack());
        if (App.getInstance().getLocationHelper().isLocationActive()) {
            final Location location = App.getInstance().getLocationHelper().getLastLocation();
            if (location != null) {
            	this.speedView.setText(String.format("%.2f", location.getSpeed() * 3.6f));
            	this.speedUnitView.setVisibility(View.VISIBLE);
            	this.altitudeView.setText(String.format("%.2f", location.getAltitude()));
            	this.altitudeUnitView.setVisibility(View.VISIBLE);
            	this.accuracyView.setText(String.format("%.0f", location.getAccuracy()));
            	this.accuracyUnitView.setVisibility(View.VISIBLE);
            }
            else {
            	this.speedUnitView.setVisibility(View.GONE);
            	this.altitudeUnitView.setVisibility(View.GONE);
            	this.accuracyUnitView.setVisibility(View.GONE);
            }
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logInfo("onCreate");
        this.setContentView(R.layout.journey_info);
        // The controller must be set before showTrackInfo, which reads its mode and state.
        this.trackRecorder = App.getInstance().getTrackRecorder();
        this.bindViews();
        this.showTrackInfo(this.trackRecorder.getDisplayTrack());
        // Fills location the same way as onConfigurationChanged. With an active helper but no last
        // fix, only the units are hidden.
        if (App.getInstance().getLocationHelper().isLocationActive()) {
            final Location location = App.getInstance().getLocationHelper().getLastLocation();
            if (location != null) {
            	this.speedView.setText(String.format("%.2f", location.getSpeed() * 3.6f));
            	this.speedUnitView.setVisibility(View.VISIBLE);
            	this.altitudeView.setText(String.format("%.2f", location.getAltitude()));
            	this.altitudeUnitView.setVisibility(View.VISIBLE);
            	this.accuracyView.setText(String.format("%.0f", location.getAccuracy()));
            	this.accuracyUnitView.setVisibility(View.VISIBLE);
            }
            else {
            	this.speedUnitView.setVisibility(View.GONE);
            	this.altitudeUnitView.setVisibility(View.GONE);
            	this.accuracyUnitView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        logInfo("onDestroy");
        // Clearing the handler and the instance stops requestRefresh and getInstance from reaching
        // this destroyed activity.
        this.handler = null;
        JourneyActivity.instance = null;
        this.trackRecorder = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        logInfo("onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        logInfo("onStart");
        super.onStart();
    }
}
