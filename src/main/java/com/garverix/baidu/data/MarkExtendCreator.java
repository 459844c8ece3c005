package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The read order must mirror MarkExtend.writeToParcel: the base mark fields, then address, address
 * status and remark.
 */
final class MarkExtendCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        MarkExtend markExtend = new MarkExtend();
        markExtend.markId = paramParcel.readInt();
        markExtend.trackTime = paramParcel.readString();
        markExtend.markTime = paramParcel.readString();
        markExtend.markType = paramParcel.readInt();
        markExtend.longitude = paramParcel.readDouble();
        markExtend.latitude = paramParcel.readDouble();
        markExtend.calibrationLongitude = paramParcel.readDouble();
        markExtend.calibrationLatitude = paramParcel.readDouble();
        markExtend.accuracy = paramParcel.readFloat();
        markExtend.speed = paramParcel.readFloat();
        markExtend.altitude = paramParcel.readDouble();
        markExtend.distance = paramParcel.readFloat();
        markExtend.address = paramParcel.readString();
        markExtend.addressStatus = paramParcel.readInt();
        markExtend.remark = paramParcel.readString();
        return markExtend;
    }

    @Override
    public final Object[] newArray(int paramInt) {
        return new MarkExtend[paramInt];
    }

}
