/*
 * Caches the icon and name views of one activity-type row so a reused row skips findViewById.
 */
package com.garverix.baidu;

import android.widget.ImageView;
import android.widget.TextView;

final class ActivityTypeViewHolder
{
    private ActivityTypeDialog dialog;
    ImageView icon;
    TextView name;

    ActivityTypeViewHolder(ActivityTypeDialog ADialog)
    {
        dialog = ADialog;
    }
}
