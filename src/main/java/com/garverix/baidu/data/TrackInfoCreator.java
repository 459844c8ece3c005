/*
 * Rebuilds a TrackInfo from a Parcel by reading its twelve fields in the order
 * TrackInfo.writeToParcel writes them. Changing only one side misaligns every field after the
 * change. newArray supplies typed arrays for Parcel list reads.
 */
package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

final class TrackInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Each default in the new object, including the 0xFFFF sentinels, is overwritten by the
        // Parcel's value.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.startTime = in.readString();
        trackInfo.durationTime = in.readLong();
        trackInfo.name = in.readString();
        trackInfo.status = in.readInt();
        trackInfo.remark = in.readString();
        trackInfo.activityType = in.readInt();
        trackInfo.softCode = in.readInt();
        trackInfo.distance = in.readFloat();
        trackInfo.movingTime = in.readLong();
        trackInfo.maxSpeed = in.readFloat();
        trackInfo.maxAltitude = in.readDouble();
        trackInfo.minAltitude = in.readDouble();
        return trackInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        return new TrackInfo[size];
    }

}
