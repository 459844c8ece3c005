/*
 * Caches the views of one way-mark row, namely the type icon, remark, time, distance with its
 * unit, and address, so a reused row skips findViewById.
 */
package com.garverix.baidu;

import android.widget.ImageView;
import android.widget.TextView;

final class WayMarkViewHolder
{
    private WayMarkListActivity activity;
    ImageView icon;
    TextView remark;
    TextView time;
    TextView distance;
    TextView distanceUnit;
    TextView address;

    WayMarkViewHolder(WayMarkListActivity AActivity)
    {
        activity = AActivity;
    }
}
