package com.garverix.baidu;

import com.garverix.baidu.data.PhotoMark;
import com.garverix.baidu.view.ObjectComparator;

/**
 * Save callback for a photo mark's remark; compare stores the remark and always returns 0.
 */
final class PhotoMarkSaveCallback implements ObjectComparator
{
    private PictureViewActivity activity;

    PhotoMarkSaveCallback(PictureViewActivity AActivity)
    {
        activity = AActivity;
    }

    @Override
    public final int compare(Object ARemark, Object ATag)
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
