/*
 * Renders the offline map download list from OffLineActivity.downloadInfos, one row per
 * MKOLUpdateElement. Each row shows the city name, size in megabytes, status text with a
 * percentage, and progress bars. The selected index is stored on the activity, so this adapter and
 * the activity share it. A row shows its button panel when its OfflineItemState is expanded or it
 * is the selected row. All three row buttons share one OfflineButtonClickListener built with this
 * adapter.
 */
package com.garverix.baidu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.MKOLUpdateElement;

final class OfflineListAdapter extends BaseAdapter
{
    final OffLineActivity activity;
    private LayoutInflater inflater;
    /**
     * Labels indexed by each element's status code, loaded once from offline_status_array; a
     * status code must be within the array's length.
     */
    private String[] statusNames = null;
    private View.OnClickListener clickListener = new OfflineButtonClickListener(this);

    public OfflineListAdapter(OffLineActivity AActivity, Context AContext)
    {
        activity = AActivity;
        inflater = LayoutInflater.from(AContext);
        // Creating the adapter clears any earlier selection.
        activity.selectedIndex = -1;
        statusNames = activity.getResources().getStringArray(R.array.offline_status_array);
    }

    public final int getSelectedIndex()
    {
        // With no downloads, the stored index is forced back to -1, so callers get -1 instead of a
        // stale position into an empty list.
        if (activity.downloadInfos.size() == 0)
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
        // downloadInfos may still be null here; getSelectedIndex, unlike this method, requires it
        // to be non-null.
        if (activity.downloadInfos == null)
            return 0;
        return activity.downloadInfos.size();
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
        OfflineListViewHolder AHolder;

        if (AConvertView == null)
        {
            AHolder = new OfflineListViewHolder(activity);
            AView = inflater.inflate(R.layout.offline_list_item, null);
            AHolder.icon = (ImageView) AView.findViewById(R.id.iv_offline_status);
            AHolder.name = (TextView) AView.findViewById(R.id.tv_offline_name);
            AHolder.size = (TextView) AView.findViewById(R.id.tv_offline_size);
            AHolder.status = (TextView) AView.findViewById(R.id.tv_offline_status);
            AHolder.searchButton = ((Button) AView.findViewById(R.id.bt_offline_search));
            AHolder.downloadButton = ((Button) AView.findViewById(R.id.bt_offline_download));
            AHolder.deleteButton = ((Button) AView.findViewById(R.id.bt_offline_delete));
            AHolder.startProgress = ((ProgressBar) AView.findViewById(R.id.ProgressBarStart));
            AHolder.stopProgress = ((ProgressBar) AView.findViewById(R.id.ProgressBarStop));
            AHolder.buttonLayout = ((LinearLayout) AView.findViewById(R.id.LinearLayoutButton));
            AView.setTag(AHolder);
        }
        else
        {
            AHolder = (OfflineListViewHolder) AConvertView.getTag();
            AView = AConvertView;
        }

        AHolder.name.setText(((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).cityName);
        // Size is the element's size divided by 1048576 with two decimals, e.g. 5242880 shows as
        // "(5.00 M)".
        String sizeStr = String.format("%.2f M", ((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).size / 1048576.0f);
        AHolder.size.setText("(" + sizeStr + ")");
        // Status text is the label for the status code followed by the ratio in brackets, e.g. a
        // ratio of 40 gives the label then "(40%)".
        AHolder.status.setText(statusNames[((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).status] + "(" + String.valueOf(((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).ratio) + "%)");
        AHolder.startProgress.setProgress(((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).ratio);
        AHolder.stopProgress.setProgress(((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).ratio);
        // These defaults apply to every row and only status 3 overrides them. Rows are reused, so
        // they must be reset here on each bind.
        AHolder.downloadButton.setText(R.string.offline_but_download_pause);
        AHolder.downloadButton.setTextColor(Color.BLACK);
        // s stays empty unless a status-4 row has its update flag set.
        String s = "";
        switch (((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).status)
        {
        // Statuses 0 to 2 show the start progress bar and the pause button, differing only in
        // status colour. Status 3 swaps to the stop bar with a red start button. Status 4 hides
        // both bars and the download button, and replaces the percentage text with the update
        // label or nothing. Any other code leaves those views as the reused row had them.
        case 0:
            AHolder.stopProgress.setVisibility(View.GONE);
            AHolder.startProgress.setVisibility(View.VISIBLE);
            AHolder.status.setTextColor(Color.GRAY);
            AHolder.downloadButton.setVisibility(View.VISIBLE);
            break;
        case 1:
            AHolder.stopProgress.setVisibility(View.GONE);
            AHolder.startProgress.setVisibility(View.VISIBLE);
            AHolder.status.setTextColor(Color.GREEN);
            AHolder.downloadButton.setVisibility(View.VISIBLE);
            break;
        case 2:
            AHolder.stopProgress.setVisibility(View.GONE);
            AHolder.startProgress.setVisibility(View.VISIBLE);
            AHolder.status.setTextColor(Color.GREEN);
            AHolder.downloadButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            AHolder.stopProgress.setVisibility(View.VISIBLE);
            AHolder.startProgress.setVisibility(View.GONE);
            AHolder.status.setTextColor(Color.RED);
            AHolder.downloadButton.setVisibility(View.VISIBLE);
            AHolder.downloadButton.setText(R.string.offline_but_download_start);
            AHolder.downloadButton.setTextColor(Color.RED);
            break;
        case 4:
            AHolder.stopProgress.setVisibility(View.GONE);
            AHolder.startProgress.setVisibility(View.GONE);
            AHolder.downloadButton.setVisibility(View.GONE);
            if (((MKOLUpdateElement) activity.downloadInfos.get(AIndex)).update)
                s = activity.getResources().getString(R.string.offline_but_update_map);
            AHolder.status.setText(s);
            AHolder.status.setTextColor(Color.GRAY);
            break;
        }
        // The panel opens for an expanded row or the selected one; listItems needs an entry for
        // every download position or this lookup fails.
        if (!(((OfflineItemState) activity.listItems.get(AIndex)).expanded) && (AIndex != getSelectedIndex()))
        {
            AHolder.buttonLayout.setVisibility(View.GONE);
            AHolder.icon.setBackgroundResource(R.drawable.img_offline_expander_ic_minimized);
        }
        else
        {
            AHolder.buttonLayout.setVisibility(View.VISIBLE);
            AHolder.icon.findViewById(R.id.iv_offline_status).setBackgroundResource(R.drawable.img_offline_expander_ic_maximized);
        }

        // One listener instance serves all rows and all three buttons, and it is reattached on
        // every bind.
        AHolder.searchButton.setOnClickListener(clickListener);
        AHolder.downloadButton.setOnClickListener(clickListener);
        AHolder.deleteButton.setOnClickListener(clickListener);
        
        // The highlight compares the raw field rather than getSelectedIndex. White is set
        // explicitly so a reused, previously highlighted row is cleared.
        if (AIndex == activity.selectedIndex)
            AView.setBackgroundResource(R.drawable.offline_list_selector_ex_bg);
        else
            AView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        return AView;
    }
}
