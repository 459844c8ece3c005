/*
 * Renders the way-mark list from WayMarkListActivity.wayMarkList, one row per WayMark with remark,
 * mark time, distance and address. The selected index is stored on the activity and shared with
 * MarkInfoNavigationListener, which reads and moves it. Rows are reused through a
 * WayMarkViewHolder kept in the view tag.
 */
package com.garverix.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverix.baidu.data.WayMark;

final class WayMarkListAdapter extends BaseAdapter
{
    private WayMarkListActivity activity;
    private LayoutInflater inflater;

    public WayMarkListAdapter(WayMarkListActivity AActivity, Context AContext)
    {
        activity = AActivity;
        inflater = LayoutInflater.from(AContext);
        // Creating the adapter clears the selection.
        activity.selectedIndex = -1;
    }

    public final int getSelectedIndex()
    {
        // An empty list forces -1, which the navigation callbacks treat as out of range and
        // ignore.
        if (activity.wayMarkList.size() == 0)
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
        // wayMarkList must be set before the list binds; there is no null check here.
        return activity.wayMarkList.size();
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
        WayMarkViewHolder AHolder;
        WayMark AWayMark;

        if (AConvertView == null)
        {
            AHolder = new WayMarkViewHolder(activity);
            AView = inflater.inflate(R.layout.waymark_list_item, null);
            AHolder.icon = ((ImageView)AView.findViewById(R.id.iv_waymark_type));
            AHolder.remark = ((TextView)AView.findViewById(R.id.tv_waymark_remark));
            AHolder.time = ((TextView)AView.findViewById(R.id.tv_waymark_time));
            AHolder.distance = ((TextView)AView.findViewById(R.id.tv_waymark_distance));
            AHolder.distanceUnit = ((TextView)AView.findViewById(R.id.tv_waymark_distance_unit));
            AHolder.address = ((TextView)AView.findViewById(R.id.tv_waymark_address));
            AView.setTag(AHolder);
        }
        else
        {
            AHolder = (WayMarkViewHolder)AConvertView.getTag();
            AView = AConvertView;
        }

        AWayMark = (WayMark) activity.wayMarkList.get(AIndex);
        AHolder.remark.setText(AWayMark.getRemark());
        // Mark time uses the app's short date pattern plus 24-hour hours and minutes.
        AHolder.time.setText(AWayMark.formatMarkTime(App.getShortDatePattern() + " HH:mm"));
        // Over 1000 the distance shows in kilometres, e.g. 2500 as "2.50 km"; 1000 or less stays
        // in metres, e.g. 850 as "850.00 m".
        if (AWayMark.getDistance() > 1000.0F)
        {
            AHolder.distance.setText(String.format("%.2f", AWayMark.getDistance() / 1000.0F));
            AHolder.distanceUnit.setText(" km");
        }
        else
        {
            AHolder.distance.setText(String.format("%.2f", AWayMark.getDistance()));
            AHolder.distanceUnit.setText(" m");
        }

        // Only address status 1 shows the stored address; any other status shows the no-address
        // string.
        if (AWayMark.getAddressStatus() != 1)
        {
            AHolder.address.setText(R.string.markinfo_no_address);
            return AView;
        }
        
        AHolder.address.setText(AWayMark.getAddress());
        return AView;
    }
}
