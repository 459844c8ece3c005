package com.garverix.baidu.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Impl
 */
final class WayMarkCreator implements Parcelable.Creator {

    /**
     * creates a new instance of the Parcelable class, instantiating it from the given Parcel whose
     * data had previously been written by Parcelable.writeToParcel().
     * 
     * @param in
     *            Parcel
     * @return Object
     */
    @Override
    public final Object createFromParcel(
            Parcel in) {
        // Fields are read in a fixed order, so this sequence must match the write order in WayMark
        // exactly, or every later field is read from the wrong place.
        WayMark mark = new WayMark();

        // 记录ID
        mark.markId = in.readInt();

        // 创建时间
        mark.trackTime = in.readString();

        // 定位时间
        mark.markTime = in.readString();

        // 定位类别
        mark.markType = in.readInt();

        // 经度
        mark.longitude = in.readDouble();

        // 纬度
        mark.latitude = in.readDouble();

        // 校准经度
        mark.calibrationLongitude = in.readDouble();

        // 校准纬度
        mark.calibrationLatitude = in.readDouble();

        // 精度
        mark.accuracy = in.readFloat();

        // 速度
        mark.speed = in.readFloat();

        // 高度
        mark.altitude = in.readDouble();

        // 距离
        mark.distance = in.readFloat();

        // 标注名称
        mark.name = in.readString();

        // 地址信息
        mark.address = in.readString();

        // 地址状态
        mark.addressStatus = in.readInt();

        // 备注
        mark.remark = in.readString();
        return mark;
    }

    /**
     * The array is typed as WayMark so that callers can cast it to WayMark[].
     */
    @Override
    public final Object[] newArray(int size) {
        // Each slot starts as null.
        return new WayMark[size];
    }
}
