/*
 * Holds QQ-specific share settings on top of AbsShareParam, built through Builder and passed
 * between components as a Parcelable. The private constructor copies every Builder field. The
 * Parcel constructor reads fields in the same order that writeToParcel writes them, after the
 * superclass data. linkThumbData is never written to the Parcel, so a copy rebuilt from a Parcel
 * has it null.
 */
package com.xd.sdk.sharing.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {

    override fun getPlatform(): SharePlatformType = SharePlatformType.QQ

    /**
     * Holds a QQScene value; QQShareImpl sends SESSION to QQ friends and any other value to QQ
     * Zone.
     */
    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        sceneType = builder.sceneType
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * The read order must match writeToParcel exactly: superclass data, then sceneType, videoUrl,
     * linkUrl, linkTitle, linkSummary, linkThumbUri. Changing one side without the other shifts
     * every later field.
     */
    internal constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // The byte array is not written to the Parcel, so it is always null here.
        linkThumbData = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(source: Parcel): QQShareParam {
                return QQShareParam(source)
            }

            override fun newArray(size: Int): Array<QQShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {

        /**
         * Defaults to SESSION, so a builder without setSceneType shares to QQ friends.
         */
        internal var sceneType: Int = QQScene.SESSION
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
         * A null param leaves the builder unchanged. Otherwise it copies the base fields through
         * super, then every QQ field, including linkThumbData, which Parcel copies lose.
         */
        override fun readFrom(param: QQShareParam?): Builder {
            if (param == null) return this
            return super.readFrom(param).setSceneType(param.sceneType)
                .setVideoUrl(param.videoUrl).setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle).setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri).setLinkThumbData(param.linkThumbData)
        }
    }

    /**
     * Plain Int constants rather than an enum, so setSceneType accepts any Int, and QQShareImpl
     * treats values other than SESSION as Zone.
     */
    object QQScene {
        const val SESSION = 0   // 会话
        const val TIMELINE = 1  // QQ空间
    }
}
