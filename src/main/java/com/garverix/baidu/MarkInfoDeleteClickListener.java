/*
 * Handles the dialog's delete button. It removes the current photo mark or way mark and closes the
 * mark activity when no neighbouring view is left.
 */
package com.garverix.baidu;

import android.view.View;
import android.widget.Toast;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.data.WayMark;
import com.garverix.baidu.view.GeneralDialog;

/**
 * 删除当前标点的按钮点击事件监听器
 */
final class MarkInfoDeleteClickListener implements View.OnClickListener {

    private final GeneralDialog dialog;
    private MarkInfoActivity markInfoActivity;
    
    MarkInfoDeleteClickListener(MarkInfoActivity activity, GeneralDialog dialog) {
        this.markInfoActivity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View v) {
        // A photo mark is only deleted when external storage is writable. Otherwise a toast is
        // shown and the method returns with the dialog still open.
        if (markInfoActivity.isPhotoMark()) {
            // 检查SD卡，若其不可读写，不能进行删除。
            if (!App.isExternalWritable()) {
                Toast.makeText(markInfoActivity, R.string.pub_storer_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            PhotoMark.delete(markInfoActivity, markInfoActivity.photoMark);
        }
        else if (markInfoActivity.isWayMark()){
            WayMark.deleteMark(markInfoActivity, markInfoActivity.wayMark);
        }
        
        // The activity closes only when both leftVisible and rightVisible are false; otherwise it
        // stays open after the delete.
        if (!markInfoActivity.leftVisible
                && !markInfoActivity.rightVisible) {
            markInfoActivity.close();
        }
        
        dialog.dismiss();
    }
}
