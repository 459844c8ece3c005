/*
 * Confirms deletion of the selected track from the track list dialog. When external storage is not
 * writable, it shows a toast and changes nothing. Otherwise it refreshes the recorder's mode if
 * the browsed track is the one being deleted, then deletes the track, removes it from trackList,
 * clamps the selection, refreshes the list and dismisses the dialog.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.Toast;

import com.garverix.baidu.data.TrackInfo;
import com.garverix.baidu.view.GeneralDialog;

final class TrackDeleteClickListener implements android.view.View.OnClickListener
{
    private TrackListActivity activity;
    private final GeneralDialog dialog;

    TrackDeleteClickListener(TrackListActivity AActivity, GeneralDialog ADialog)
    {
        activity = AActivity;
        dialog = ADialog;
    }

    @Override
    public final void onClick(View AView)
    {
        TrackController ATrackRecorder;
        TrackInfo ATrackInfo;
        int ASelectedIndex;

        if (!App.isExternalWritable())
        {
            Toast.makeText(activity, R.string.pub_storer_invalid, Toast.LENGTH_SHORT).show();
        }
        else
        {
            ATrackRecorder = App.getInstance().getTrackRecorder();
            ASelectedIndex = activity.adapter.getSelectedIndex();
            ATrackInfo = (TrackInfo) activity.trackList.get(ASelectedIndex);
            
            // The track is matched to the recorder's display track by start time, and only in
            // browse mode.
            if ((ATrackRecorder.getMode() == TrackMode.MODE_BROWSE) && (ATrackInfo.getStartTime().equals(ATrackRecorder.getDisplayTrack().getStartTime())))
                ATrackRecorder.refreshMode();
            
            TrackInfo.deleteTrack(activity, ATrackInfo);

            activity.trackList.remove(activity.adapter.getSelectedIndex());
            // Clamps the selection after removal: deleting the last of three tracks at index 2
            // moves the selection to 1. Emptying the list already yields -1 from getSelectedIndex,
            // so no clamp is applied.
            if (activity.trackList.size() <= activity.adapter.getSelectedIndex())
                activity.adapter.setSelectedIndex(activity.trackList.size() - 1);
            
            activity.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
}
