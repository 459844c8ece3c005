package com.garverix.baidu;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.view.DialogResultListener;

/**
 * Save callback for a photo mark's remark; onResult stores the remark and always returns 0.
 */
final class PhotoMarkSaveCallback implements DialogResultListener
{
    private PictureViewActivity activity;

    PhotoMarkSaveCallback(PictureViewActivity AActivity)
    {
        activity = AActivity;
    }

    @Override
    public final int onResult(Object ARemark, Object ATag)
    {
        PhotoMark mark;

        // The tag must be a PhotoMark; a null tag skips the update.
        if (ATag != null)
        {
            mark =(PhotoMark)ATag;
            mark.setRemark((String)ARemark);
            PhotoMark.update(activity, mark);
        }
        
        return 0;
    }
}
