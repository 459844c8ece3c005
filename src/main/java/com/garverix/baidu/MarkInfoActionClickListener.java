/*
 * Handles a dialog button click by saving the mark's remark through the activity's static
 * saveRemark, then dismissing the dialog.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * 对话框按钮点击事件监听器，执行操作后关闭对话框。
 */
final class MarkInfoActionClickListener implements View.OnClickListener {
    
    private MarkInfoActivity markInfoActivity; 
    private final GeneralDialog dialog;
    
    MarkInfoActionClickListener(MarkInfoActivity activity, GeneralDialog dialog) {
        this.markInfoActivity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View v) {
        // The save runs before dismiss, so the dialog stays up until saving returns.
        MarkInfoActivity.saveRemark(markInfoActivity);
        dialog.dismiss();
    }
}
