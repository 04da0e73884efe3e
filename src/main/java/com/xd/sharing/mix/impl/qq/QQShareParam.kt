/*
 * Holds the settings for one QQ share: a scene, an optional video URL and link fields (address,
 * title, summary, thumbnail URI or raw thumbnail bytes). Callers fill a Builder through chained
 * setters and call build, which copies every builder field into a read-only instance. readFrom
 * copies an existing instance back into a builder so it can be edited. Instances are Parcelable:
 * writeToParcel writes the base fields first and then the QQ fields in a fixed order, which the
 * Parcel constructor reads back in that same order.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {
    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
        internal var sceneType = 0
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(sceneType: Int): Builder {
            this.sceneType = sceneType
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        fun setLinkThumbData(linkThumbData: ByteArray?): Builder {
            this.linkThumbData = linkThumbData
            return this
        }

        override fun build(): QQShareParam {
            return QQShareParam(this)
        }

        /**
         * With null input the builder is returned unchanged. Otherwise the base class copies its
         * own fields first, and the chained setters copy the QQ fields, including the same
         * thumbnail array reference.
         */
        override fun readFrom(param: QQShareParam?): Builder {
            return if (param == null) this else super.readFrom(param)
                .setSceneType(param.sceneType)
                .setVideoUrl(param.videoUrl)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }
    }

    /**
     * Named values for sceneType; the builder's default of 0 matches SESSION.
     */
    object QQScene {
        const val SESSION = 0
        const val TIMELINE = 1
    }

    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.QQ
    }

    /**
     * Being private, instances come only from Builder.build or from the Parcel constructor.
     */
    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * JvmField exposes CREATOR as a static Java field, which is how Android finds the creator
         * when it unparcels the class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<QQShareParam> = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(parcel: Parcel): QQShareParam {
                return QQShareParam(parcel)
            }

            override fun newArray(size: Int): Array<QQShareParam?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Reads must mirror writeToParcel exactly: the base state, then one int and five strings.
     * Reordering either side would shift every later value into the wrong field.
     */
    constructor(source: Parcel) : super(source) {
        this.sceneType = source.readInt()
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkTitle = source.readString()
        this.linkSummary = source.readString()
        this.linkThumbUri = source.readString()
        // Thumbnail bytes are not carried through the parcel
        this.linkThumbData = null
    }

    /**
     * Only the thumbnail URI survives parceling, so a copy read back through CREATOR has no
     * linkThumbData.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.sceneType)
        dest.writeString(this.videoUrl)
        dest.writeString(this.linkUrl)
        dest.writeString(this.linkTitle)
        dest.writeString(this.linkSummary)
        dest.writeString(this.linkThumbUri)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
