/*
 * Rebuilds a MarkExtend from a Parcel by reading its fields one after another: id, track and mark
 * times, type, raw and calibrated coordinates, accuracy, speed, altitude, distance, then address,
 * address status and remark.
 */
package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MarkExtendCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Parcel values carry no names, so this read sequence must match the order in which the
        // MarkExtend was written; a single mismatch shifts every later field.
        MarkExtend markExtend = new MarkExtend();
        markExtend.markId = in.readInt();
        markExtend.trackTime = in.readString();
        markExtend.markTime = in.readString();
        markExtend.markType = in.readInt();
        markExtend.longitude = in.readDouble();
        markExtend.latitude = in.readDouble();
        markExtend.calibrationLongitude = in.readDouble();
        markExtend.calibrationLatitude = in.readDouble();
        markExtend.accuracy = in.readFloat();
        markExtend.speed = in.readFloat();
        markExtend.altitude = in.readDouble();
        markExtend.distance = in.readFloat();
        markExtend.address = in.readString();
        markExtend.addressStatus = in.readInt();
        markExtend.remark = in.readString();
        return markExtend;
    }

    @Override
    public final Object[] newArray(int size) {
        // Gives Android a typed array when it reads a list of these marks.
        return new MarkExtend[size];
    }

}
