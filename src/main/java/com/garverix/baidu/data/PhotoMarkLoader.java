/*
 * A gallery image for a content URI that also holds a PhotoMark. The mark is passed in at
 * construction and can be swapped later through the setter.
 */
package com.garverix.baidu.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.calnelio.GalleryImageList;
import com.calnelio.GalleryImage;

public final class PhotoMarkLoader extends GalleryImage {
    private PhotoMark photoMark;

    public PhotoMarkLoader(GalleryImageList gallery, ContentResolver contentResolver, Uri uri, PhotoMark photoMark){
        super(gallery, contentResolver, uri);
        this.photoMark = photoMark;
    }

    public final PhotoMark getPhotoMark() {
        return this.photoMark;
    }

    public final void setPhotoMark(PhotoMark photoMark) {
        this.photoMark = photoMark;
    }
}
