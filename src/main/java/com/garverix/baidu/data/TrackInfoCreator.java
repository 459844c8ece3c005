package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the fields in the exact order TrackInfo.writeToParcel writes them; any change must be made
 * on both sides.
 */
final class TrackInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.startTime = paramParcel.readString();
        trackInfo.durationTime = paramParcel.readLong();
        trackInfo.name = paramParcel.readString();
        trackInfo.status = paramParcel.readInt();
        trackInfo.remark = paramParcel.readString();
        trackInfo.activityType = paramParcel.readInt();
        trackInfo.softCode = paramParcel.readInt();
        trackInfo.distance = paramParcel.readFloat();
        trackInfo.movingTime = paramParcel.readLong();
        trackInfo.maxSpeed = paramParcel.readFloat();
        trackInfo.maxAltitude = paramParcel.readDouble();
        trackInfo.minAltitude = paramParcel.readDouble();
        return trackInfo;
    }

    @Override
    public final Object[] newArray(int paramInt) {
        return new TrackInfo[paramInt];
    }

}
