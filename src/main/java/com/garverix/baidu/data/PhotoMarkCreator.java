/*
 * Rebuilds a PhotoMark from a Parcel, reading the same position fields as a mark extension and
 * then, after distance, the photo type and photo path, followed by address, address status and
 * remark.
 */
package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoMarkCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Parcel values are positional, so this sequence must match the order the PhotoMark was
        // written in, including where photoType and photoPath sit.
        PhotoMark photoMark = new PhotoMark();
        photoMark.markId = in.readInt();
        photoMark.trackTime = in.readString();
        photoMark.markTime = in.readString();
        photoMark.markType = in.readInt();
        photoMark.longitude = in.readDouble();
        photoMark.latitude = in.readDouble();
        photoMark.calibrationLongitude = in.readDouble();
        photoMark.calibrationLatitude = in.readDouble();
        photoMark.accuracy = in.readFloat();
        photoMark.speed = in.readFloat();
        photoMark.altitude = in.readDouble();
        photoMark.distance = in.readFloat();
        photoMark.photoType = in.readInt();
        photoMark.photoPath = in.readString();
        photoMark.address = in.readString();
        photoMark.addressStatus = in.readInt();
        photoMark.remark = in.readString();
        return photoMark;
    }

    @Override
    public final Object[] newArray(int size) {
        return new PhotoMark[size];
    }

}
