/*
 * Holds DouYin share parameters: the base AbsShareParam fields plus an optional video URL. They
 * are built through Builder and passed between components as a Parcelable. The parcel constructor
 * must read fields in the order writeToParcel writes them, base fields first and videoUrl last.
 */
package com.xd.sdk.sharing.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable machinery looks
         * up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DouYinShareParam> =
            object : Parcelable.Creator<DouYinShareParam> {
                override fun createFromParcel(source: Parcel): DouYinShareParam {
                    return DouYinShareParam(source)
                }

                override fun newArray(size: Int): Array<DouYinShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?) = apply {
            this.videoUrl = videoUrl
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged; otherwise the base fields are copied and
         * videoUrl follows.
         */
        override fun readFrom(param: DouYinShareParam?): Builder {
            return if (param == null) {
                this
            } else {
                super.readFrom(param).setVideoUrl(param.videoUrl)
            }
        }
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.DouYin
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }
}
