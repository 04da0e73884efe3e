/*
 * Carries the Xhs-specific share fields, an optional video URL and a note title, on top of the
 * base share parameters. The image URL and content text that XhsShareImpl reads are inherited from
 * the base class. Objects are built with Builder and copied back into a Builder by readFrom. They
 * are parcelled with the base fields first, then videoUrl, then title.
 */
package com.xd.sdk.sharing.impl.xhs

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 类描述：小红书分享 组装的对象
 *
 */

class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {
    /**分享短视频 */
    private val videoUrl: String?
    private val title: String?
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.XHS
    }

    fun getVideoUrl(): String? {
        return videoUrl
    }

    fun getTitle(): String? {
        return title
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This must stay in the same order as the Parcel constructor, which reads videoUrl before
     * title.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(title)
    }

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.title = builder.title
    }

    constructor(`in`: Parcel) : super(`in`) {
        this.videoUrl = `in`.readString()
        this.title = `in`.readString()
    }

    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var title: String? = null

        override fun build(): XhsShareParam {
            return XhsShareParam(this)
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        /**
         * A null param returns the builder unchanged. Otherwise the superclass copies the base
         * fields before the video URL and title are set.
         */
        override fun readFrom(param: XhsShareParam?): Builder {
            if (param == null) return this
            return super.readFrom(param)
                .setVideoUrl(param.getVideoUrl())
                .setTitle(param.getTitle())
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * The Parcelable contract looks this up by name, so it has to stay a JvmField named
         * CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> = object : Parcelable.Creator<XhsShareParam> {
            override fun createFromParcel(source: Parcel): XhsShareParam {
                return XhsShareParam(source)
            }

            override fun newArray(size: Int): Array<XhsShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
