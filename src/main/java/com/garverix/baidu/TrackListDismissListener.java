/*
 * Click handler that closes the GeneralDialog it was created with, whichever view was clicked;
 * nothing else changes.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class TrackListDismissListener implements android.view.View.OnClickListener
{
    private TrackListActivity activity;
    private final GeneralDialog dialog;

    TrackListDismissListener(TrackListActivity AActivity, GeneralDialog ADialog)
    {
        activity = AActivity;
        dialog = ADialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
