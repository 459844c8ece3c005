/*
 * Holds the icon and text views of one track list row: name, time, distance, duration and average
 * speed, with the unit labels of distance and speed.
 */
package com.garverix.baidu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of one track list row.
 */
final class TrackViewHolder
{
    private TrackListActivity activity;
    ImageView icon;
    TextView name;
    TextView time;
    TextView distance;
    TextView distanceUnit;
    TextView durationTime;
    TextView averageSpeed;
    TextView averageSpeedUnit;

    TrackViewHolder(TrackListActivity AActivity)
    {
        activity = AActivity;
    }
}
