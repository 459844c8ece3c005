/*
 * Handles a dialog button whose only effect is closing the dialog, leaving the mark and the
 * activity untouched.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.view.GeneralDialog;

/**
 * 对话框按钮点击事件监听器。
 * 点击此按钮时，即关闭弹出窗口。
 */
final class MarkInfoDismissClickListener implements View.OnClickListener {

    private final GeneralDialog dialog;
    private MarkInfoActivity markInfoActivity;
    
    MarkInfoDismissClickListener(MarkInfoActivity activity, GeneralDialog dialog) {
        this.markInfoActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
