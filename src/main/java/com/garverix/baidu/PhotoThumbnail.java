/*
 * Pairs a thumbnail bitmap with its index; reset marks it empty with index -1 and no bitmap.
 */
package com.garverix.baidu;

import android.graphics.Bitmap;

public final class PhotoThumbnail
{
    int index;
    Bitmap bitmap;

    public PhotoThumbnail()
    {
        reset();
    }

    public final void reset()
    {
        index = -1;
        bitmap = null;
    }
}
