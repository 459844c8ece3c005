/*
 * Keeps the picture viewer in step with photo-mark change broadcasts. Each matching intent carries
 * a change type and a mark, and the receiver refreshes the note views for the photo at the
 * viewer's current position.
 */
package com.garverix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garverix.baidu.data.PhotoMark;

final class PhotoMarkChangedReceiver extends BroadcastReceiver {

    private PictureViewActivity activity;
    
    PhotoMarkChangedReceiver(PictureViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents with any other action are dropped before the extras are read.
        if (intent == null || !intent.getAction().equals("garverix.baidu.intent.action.PHOTO_MARK_CHANGED")) {
            return;
        }

        PictureViewActivity.log("PhotoMark.PHOTO_MARK_CHANGED");
        
        PhotoMark mark = intent.getParcelableExtra("Mark");
        // A missing CHANGE_TYPE reads as -1 and falls to the default case, doing nothing. Type 0
        // redraws the current photo's notes from the model. Type 1 applies the broadcast mark.
        switch (intent.getIntExtra("CHANGE_TYPE", -1)) {
        case 0:
            activity.updateNoteViews(activity.mModel.getPhoto(activity.mCurrentPosition));
            break;
            
        case 1:
            PhotoMark curMark = activity.mModel.getPhoto(activity.mCurrentPosition);
            // The model is updated only when the broadcast mark has the same id as the mark now
            // shown. A change to any other photo is ignored here.
            if (mark.getMarkId() == curMark.getMarkId()) {
                activity.mModel.update(mark);
                activity.updateNoteViews(mark);
            }
            break;
            
        default:
            break;
            
        }
    }

}
