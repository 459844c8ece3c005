/*
 * Deletes the photo mark shown in the picture viewer once the dialog is confirmed. If no photos
 * remain it closes the viewer; otherwise it shows a neighbouring photo.
 */
package com.garverix.baidu;

import android.view.View;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.view.GeneralDialog;

final class DeletePhotoMarkListener implements View.OnClickListener {
	
	private final GeneralDialog dialog;
	private PictureViewActivity activity;

	DeletePhotoMarkListener(PictureViewActivity activity, GeneralDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
        // getPhoto may return null for a position with no mark; then nothing is deleted and the
        // dialog stays open.
        PhotoMark mark = activity.mModel.getPhoto(activity.mCurrentPosition);
        if (mark != null){
        	PhotoMark.delete(this.dialog.getContext(), mark);
        	this.dialog.dismiss();
        	activity.mModel.removeAt(activity.mCurrentPosition);
        	// When the last photo is gone, the marks tab closes its current activity through
        	// MainActivity, and any other tab finishes the viewer directly.
        	if (activity.mModel.getCount() == 0) {
            	if (MainActivity.getInstance().getCurrentMode() != MainTab.MARKS)
            		activity.finish();
            	else
            		MainActivity.getInstance().closeCurrentActivity();
        		return;
        	}
        	// Deleting the last index moves the position back one: with 3 photos at position 2,
        	// the count becomes 2 and the position becomes 1.
        	if(activity.mCurrentPosition == activity.mModel.getCount())
            	activity.mCurrentPosition--;
        	activity.mImageView.reset();
        	// Cached thumbnails are keyed by position, and the removal has shifted every later
        	// position.
        	activity.mCache.clear();
        	activity.showImage(activity.mCurrentPosition, true);
        }
	}
}
