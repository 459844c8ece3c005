/*
 * Renders the track list from TrackListActivity.trackList, one row per TrackInfo with
 * activity-type icon, name, start time, distance, duration and average speed. The selected index
 * is stored on the activity so the listeners and this adapter share it. Row views are reused
 * through a TrackViewHolder kept in the view tag.
 */
package com.garverix.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverix.baidu.data.TrackInfo;

final class TrackListAdapter extends BaseAdapter
{
    private TrackListActivity activity;
    private LayoutInflater inflater;

    public TrackListAdapter(TrackListActivity AActivity, Context AContext)
    {
        activity = AActivity;
        inflater = LayoutInflater.from(AContext);
        // A new adapter starts with nothing selected.
        activity.selectedIndex = -1;
    }

    public final int getSelectedIndex()
    {
        // An empty list forces the stored selection to -1, so no stale index is returned.
        if (activity.trackList.size() == 0)
            activity.selectedIndex = -1;
        return activity.selectedIndex;
    }

    public final void setSelectedIndex(int ASelectedIndex)
    {
        activity.selectedIndex = ASelectedIndex;
    }

    @Override
    public final int getCount()
    {
        // trackList must already be set; there is no null check here.
        return activity.trackList.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0L;
    }

    @Override
    public final View getView(int AIndex, View AConvertView, ViewGroup AParent)
    {
        View AView;
        TrackViewHolder AHolder;
        TrackInfo ATrackInfo;

        if (AConvertView == null)
        {
            AHolder = new TrackViewHolder(activity);
            AView = inflater.inflate(R.layout.track_list_item, null);
            AHolder.icon = ((ImageView)AView.findViewById(R.id.iv_tracklist_activitytype));
            AHolder.name = ((TextView)AView.findViewById(R.id.tv_tracklist_name));
            AHolder.time = ((TextView)AView.findViewById(R.id.tv_tracklist_time));
            AHolder.distance = ((TextView)AView.findViewById(R.id.tv_tracklist_distance));
            AHolder.distanceUnit = ((TextView)AView.findViewById(R.id.tv_tracklist_distance_unit));
            AHolder.durationTime = ((TextView)AView.findViewById(R.id.tv_tracklist_durationtime));
            AHolder.averageSpeed = ((TextView)AView.findViewById(R.id.tv_tracklist_avespeed));
            AHolder.averageSpeedUnit = ((TextView)AView.findViewById(R.id.tv_tracklist_avespeed_unit));
            AView.setTag(AHolder);
        }
        else
        {
            AHolder = (TrackViewHolder)AConvertView.getTag();
            AView = AConvertView;
        }

        // The icon id mirrors ActivityTypeDialog, where TypeIndex is the icon id minus this same
        // literal.
        ATrackInfo = (TrackInfo)activity.trackList.get(AIndex);
        // activity type icons are consecutive drawable ids
        AHolder.icon.setImageResource(2130837708 + ATrackInfo.getActivityType());
        AHolder.name.setText(ATrackInfo.getName());
        // Start time uses the app's short date pattern followed by 24-hour hours and minutes.
        AHolder.time.setText(ATrackInfo.formatStartTime(App.getShortDatePattern() + " HH:mm"));
        // Distances over 1000 switch to kilometres with two decimals, so 1534.2 shows as "1.53
        // km", while exactly 1000 stays "1000.00 m".
        if (ATrackInfo.getDistance() > 1000.0F)
        {
            AHolder.distance.setText(String.format("%.2f", ATrackInfo.getDistance() / 1000.0F));
            AHolder.distanceUnit.setText(" km");
        }
        else
        {
            AHolder.distance.setText(String.format("%.2f", ATrackInfo.getDistance()));
            AHolder.distanceUnit.setText(" m");
        }

        AHolder.durationTime.setText(ATrackInfo.formatDuration());
        // A zero distance or zero duration shows "--" and hides the unit instead of the stored
        // average speed.
        if ((ATrackInfo.getDistance() == 0) || (ATrackInfo.getDurationTime() == 0))
        {
            AHolder.averageSpeed.setText("--");
            AHolder.averageSpeedUnit.setVisibility(View.GONE);
            return AView;
        }
        
        AHolder.averageSpeed.setText(String.format("%.2f", ATrackInfo.getAverageSpeed()));
        AHolder.averageSpeedUnit.setVisibility(View.VISIBLE);
        return AView;
    }
}
