/*
 * Parcelable settings for when a web package goes online and offline, held as two longs.
 * createFromParcel reads them in the order writeToParcel writes them, onlineTime then offlineTime,
 * so the two must change together.
 */
package com.xd.sdk.web.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 网页包上下线设置
 * @param onlineTime 上线时间
 * @param offlineTime 下线时间
 */
public data class Online(
    val onlineTime: Long,
    val offlineTime: Long,
) : Parcelable {
    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
            override fun createFromParcel(parcel: Parcel) = Online(
                onlineTime = parcel.readLong(),
                offlineTime = parcel.readLong(),
            )

            override fun newArray(size: Int): Array<Online?> = arrayOfNulls(size)
        }
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(onlineTime)
        parcel.writeLong(offlineTime)
    }
}
