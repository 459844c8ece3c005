package com.garverix.baidu;

import android.view.View;

import com.baidu.mapapi.MKOLUpdateElement;

/**
 * Handles the search, download and delete buttons of the selected offline map row.
 */
final class OfflineButtonClickListener implements View.OnClickListener
{
    private final OfflineListAdapter adapter;

    OfflineButtonClickListener(OfflineListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        OffLineActivity activity = adapter.activity;
        int index = adapter.getSelectedIndex();
        // A negative or out-of-range selection makes every button do nothing.
        if (index < 0 || index >= activity.downloadInfos.size())
            return;
        MKOLUpdateElement e = (MKOLUpdateElement) activity.downloadInfos.get(index);
        switch (v.getId())
        {
        case R.id.bt_offline_search:
            // centre the track map on the city and go back to the map page
            if (OffLineActivity.showOnMap(e.geoPt) == 0)
            {
                MainActivity.getInstance().updateView(MainTab.MAP);
                activity.finish();
            }
            break;
        case R.id.bt_offline_download:
            // status 3 is paused: resume it; otherwise pause the download
            if (e.status == 3)
                activity.startDownload(e.cityID);
            else if (activity.offlineMapManager != null)
                activity.offlineMapManager.pause(e.cityID);
            // The reload runs in both branches, including when no offline map manager exists.
            activity.reload();
            break;
        case R.id.bt_offline_delete:
            // Delete does not call reload here.
            OffLineActivity.removeCity(activity, e.cityID);
            break;
        }
    }
}
