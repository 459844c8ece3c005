/*
 * Tapping a track row stores its position as the selection before asking TrackListActivity to show
 * the selected track's detail.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.AdapterView;

final class TrackListItemClickListener implements AdapterView.OnItemClickListener
{
    private TrackListActivity activity;

    TrackListItemClickListener(TrackListActivity AActivity)
    {
        activity = AActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> AParent, View AView, int AIndex, long l)
    {
        activity.adapter.setSelectedIndex(AIndex);
        TrackListActivity.showSelectedTrackDetail(activity);
    }
}
