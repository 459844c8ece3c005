package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The read order must mirror PhotoMark.writeToParcel: the base mark fields first, then the photo
 * type and path, then address, address status and remark.
 */
final class PhotoMarkCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        PhotoMark photoMark = new PhotoMark();
        photoMark.markId = paramParcel.readInt();
        photoMark.trackTime = paramParcel.readString();
        photoMark.markTime = paramParcel.readString();
        photoMark.markType = paramParcel.readInt();
        photoMark.longitude = paramParcel.readDouble();
        photoMark.latitude = paramParcel.readDouble();
        photoMark.calibrationLongitude = paramParcel.readDouble();
        photoMark.calibrationLatitude = paramParcel.readDouble();
        photoMark.accuracy = paramParcel.readFloat();
        photoMark.speed = paramParcel.readFloat();
        photoMark.altitude = paramParcel.readDouble();
        photoMark.distance = paramParcel.readFloat();
        photoMark.photoType = paramParcel.readInt();
        photoMark.photoPath = paramParcel.readString();
        photoMark.address = paramParcel.readString();
        photoMark.addressStatus = paramParcel.readInt();
        photoMark.remark = paramParcel.readString();
        return photoMark;
    }

    @Override
    public final Object[] newArray(int paramInt) {
        return new PhotoMark[paramInt];
    }

}
