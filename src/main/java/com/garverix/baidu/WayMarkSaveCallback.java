package com.garverix.baidu;

import android.location.Location;

import com.garverix.baidu.view.DialogResultListener;

import java.util.HashMap;

/**
 * Save callback for a way mark's remark; it implements DialogResultListener, but onResult only writes
 * the mark and always returns 0.
 */
final class WayMarkSaveCallback implements DialogResultListener
{
    private MainActivity activity;

    WayMarkSaveCallback(MainActivity AMainActivity)
    {
        activity = AMainActivity;
    }

    @Override
    public final int onResult(Object ARemark, Object ATag)
    {
        String ARemarkValue;
        HashMap AObject;

        // A null tag means there is no pending position, so nothing is written; a null remark is
        // stored as an empty string.
        if (ATag != null)
        {
            AObject = (HashMap)ATag;
            if (ARemark == null)
                ARemarkValue = "";
            else
                ARemarkValue = (String)ARemark;

            // The tag map must hold a Location under "Location" and a String under "Time", or the
            // casts fail.
            activity.trackRecorder.insertWayMark((Location)AObject.get("Location"), (String)AObject.get("Time"), "", ARemarkValue);
        }
        
        return 0;
    }
}
