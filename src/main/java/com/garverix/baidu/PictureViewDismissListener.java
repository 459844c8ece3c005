/*
 * Click handler that closes the GeneralDialog it was created with, whichever view was clicked.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

final class PictureViewDismissListener implements android.view.View.OnClickListener
{
    private PictureViewActivity activity;
    private final GeneralDialog dialog;

    PictureViewDismissListener(PictureViewActivity AActivity, GeneralDialog ADialog)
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
