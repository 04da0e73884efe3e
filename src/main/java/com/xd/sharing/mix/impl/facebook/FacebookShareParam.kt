/*
 * Holds the Facebook share data (a video URL, a link URL and a link summary) on top of the base
 * share fields. Instances are assembled through the fluent Builder and passed between components
 * as a Parcelable. The parcel constructor must read the three strings in the same order
 * writeToParcel writes them, and always after the base class has handled its own fields.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class FacebookShareParam: AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {
    val videoUrl: String?
    val linkUrl: String?
    val linkSummary: String?

    override fun getPlatform(): SharePlatformType = SharePlatformType.Facebook

    /**
     * Private, so outside code gets instances only through Builder.build.
     */
    private constructor(builder: Builder): super(builder) {
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkSummary = builder.linkSummary
    }

    /**
     * CREATOR calls this constructor, and super(source) must consume the base fields before these
     * reads.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Setters return the same builder for chaining, and a null argument clears the field.
     */
    class Builder: AbsShareParam.Builder<FacebookShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        /**
         * Copies an existing param into this builder for editing, and a null param leaves it
         * unchanged.
         */
        override fun readFrom(param: FacebookShareParam?): Builder {
            return if (param == null) this else super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkSummary(param.linkSummary)
        }

        override fun build(): FacebookShareParam = FacebookShareParam(this)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up when
         * recreating instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> =
            object : Parcelable.Creator<FacebookShareParam> {
                override fun createFromParcel(parcel: Parcel): FacebookShareParam = FacebookShareParam(parcel)

                override fun newArray(size: Int): Array<FacebookShareParam?> = arrayOfNulls(size)
            }

        /**
         * JvmStatic lets Java callers write FacebookShareParam.newBuilder() directly.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
