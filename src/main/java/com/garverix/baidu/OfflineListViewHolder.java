/*
 * Caches the views of one offline-list row: status icon, name, size and status texts, the search,
 * download and delete buttons, the two progress bars that status shows alternately, and the
 * collapsible button panel.
 */
package com.garverix.baidu;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class OfflineListViewHolder
{
    private OffLineActivity activity;
    ImageView icon;
    TextView name;
    TextView size;
    TextView status;
    Button searchButton;
    Button downloadButton;
    Button deleteButton;
    ProgressBar startProgress;
    ProgressBar stopProgress;
    LinearLayout buttonLayout;

    OfflineListViewHolder(OffLineActivity AActivity)
    {
        activity = AActivity;
    }
}
