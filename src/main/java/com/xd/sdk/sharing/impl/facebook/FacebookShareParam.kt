/*
 * Carries the Facebook fields (video URL, link URL and link summary) on top of the shared
 * AbsShareParam fields. Instances come from Builder.build, from readFrom on an existing param, or
 * from a Parcel through CREATOR. The Parcel constructor reads the three strings after the base
 * fields in the same order writeToParcel writes them, so the two must change together.
 */
package com.xd.sdk.sharing.impl.facebook

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class FacebookShareParam: AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    /**
     * Each field may be null; FacebookShareImpl treats null and empty alike.
     */
    val videoUrl: String?

    val linkUrl: String?
    val linkSummary: String?

    constructor(source: Parcel) : super(source) {
        // Read order must match writeToParcel, after the base class has consumed its own fields.
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    /**
     * Private, so code outside the class builds instances through Builder.build.
     */
    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkSummary = builder.linkSummary
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base class writes first so its fields come before these three in the parcel.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {

        internal var videoUrl: String? = null

        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoUrl: String?) = apply {
            this.videoUrl = videoUrl
        }

        fun setLinkUrl(linkUrl: String?) = apply {
            this.linkUrl = linkUrl
        }

        fun setLinkSummary(linkSummary: String?) = apply {
            this.linkSummary = linkSummary
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }

        override fun readFrom(param: FacebookShareParam?): Builder {
            // A null param leaves the builder unchanged; otherwise the base fields are copied
            // through super, then these three.
            return if (param == null) {
                this
            }else {
                super.readFrom(param)
                    .setVideoUrl(param.videoUrl)
                    .setLinkUrl(param.linkUrl)
                    .setLinkSummary(param.linkSummary)
            }
        }
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Parcelable looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> = object : Parcelable.Creator<FacebookShareParam> {
            override fun createFromParcel(parcel: Parcel): FacebookShareParam {
                return FacebookShareParam(parcel)
            }

            override fun newArray(size: Int): Array<FacebookShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
