/*
 * Feeds the activity-type dialog's list: each row shows the icon resource and name string stored
 * under the "Icon" and "Name" keys of one map in the dialog's items list. Rows are inflated once
 * and then reused through a view holder kept in the view tag. Creating the adapter also resets the
 * dialog's selected index to -1.
 */
package com.garverix.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

final class ActivityTypeAdapter extends BaseAdapter
{
    private ActivityTypeDialog adapterDialog;
    private LayoutInflater inflater;

    public ActivityTypeAdapter(ActivityTypeDialog AAdapterDialog, Context AContext)
    {
        adapterDialog = AAdapterDialog;
        inflater = LayoutInflater.from(AContext);
        ActivityTypeDialog.resetSelectedIndex(AAdapterDialog);
    }

    @Override
    public final int getCount()
    {
        // A null items list, as left by ActivityTypeDialog.clearItems, shows an empty list rather
        // than failing.
        if (adapterDialog.items == null)
            return 0;
        return adapterDialog.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        // No item object or stable id is exposed; row data lives only in adapterDialog.items.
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
        ActivityTypeViewHolder AHolder;
        HashMap AItem;

        if (AConvertView == null)
        {
            AHolder = new ActivityTypeViewHolder(adapterDialog);
            AView = inflater.inflate(R.layout.activity_type_item, null);
            AHolder.icon = ((ImageView)AView.findViewById(R.id.iv_activitytype_icon));
            AHolder.name = ((TextView)AView.findViewById(R.id.tv_activitytype_name));
            AView.setTag(AHolder);
        }
        else
        {
            AHolder = (ActivityTypeViewHolder)AConvertView.getTag();
            AView = AConvertView;
        }
        AItem = (HashMap)adapterDialog.items.get(AIndex);
        // The "Icon" value must be an Integer resource id and "Name" a String, or the casts here
        // fail.
        AHolder.icon.setImageResource((Integer)AItem.get("Icon"));
        AHolder.name.setText((String)AItem.get("Name"));
        return AView;
    }
}
