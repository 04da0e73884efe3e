/*
 * Describes one downloadable web package (name, version, checksum, download link, update flag,
 * online setting) so it can be passed between Android components as a Parcel. writeToParcel writes
 * the fields in a fixed order, and CREATOR reads them back in that same order.
 */
package com.xd.sdk.web.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 网页配置
 * @param name 包名
 * @param version 版本名称字符串
 * @param md5 文件md5
 * @param downloadUrl 下载链接
 * @param forceUpdate 是否强制更新
 * @param online 上下线设置
 */
public data class WebConfig(
    val name: String,
    val version: String,
    val md5: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = true,
    val online: Online?,
) : Parcelable {
    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<WebConfig> = object : Parcelable.Creator<WebConfig> {
            // Reads the fields in the order writeToParcel writes them. The four strings are
            // asserted non-null, so a null string in any of those slots throws instead of building
            // a config.
            override fun createFromParcel(parcel: Parcel) = WebConfig(
                name = parcel.readString()!!,
                version = parcel.readString()!!,
                md5 = parcel.readString()!!,
                downloadUrl = parcel.readString()!!,
                forceUpdate = parcel.readByte() != 0.toByte(),
                online = parcel.readParcelable(Online::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<WebConfig?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(version)
        parcel.writeString(md5)
        parcel.writeString(downloadUrl)
        // The boolean travels as one byte: true is written as 1, and reading treats any non-zero
        // byte as true.
        parcel.writeByte(if (forceUpdate) 1 else 0)
        // online may be null. writeParcelable records its class, so the reader can rebuild it with
        // Online's class loader.
        parcel.writeParcelable(online, flags)
    }
}
