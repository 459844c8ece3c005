/*
 * Handles the dialog's second button by applying the changes through the activity's static
 * applyWithoutSave, then dismissing the dialog.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * 对话框第二个按钮点击事件监听器，执行操作后关闭对话框。
 */
final class MarkInfoDiscardClickListener implements View.OnClickListener {

    private final GeneralDialog dialog;
    private MarkInfoActivity markInfoActivity;
    
    MarkInfoDiscardClickListener(MarkInfoActivity activity, GeneralDialog dialog) {
        this.markInfoActivity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View v) {
        // The apply step runs first, so the dialog closes only after the activity has been
        // updated.
        MarkInfoActivity.applyWithoutSave(markInfoActivity);
        dialog.dismiss();
    }
        
}
