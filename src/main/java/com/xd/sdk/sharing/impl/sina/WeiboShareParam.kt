/*
 * Holds the Weibo-specific share inputs on top of the common fields in AbsShareParam: a video URL
 * and a super-topic name, section and extra parameter. It also carries them across Parcel
 * boundaries. Instances are built only through Builder (reached via newBuilder) or rebuilt from a
 * Parcel by CREATOR, and readFrom copies an existing instance into a builder for editing.
 */
package com.xd.sdk.sharing.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 新浪分享参数
 *
 */
class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {

    /**
     * 视频url
     */
    val videoUrl: String?

    /**
     * 目标超话名
     */
    val superGroupName: String?

    /**
     * 发表到超话的某个板块名
     */
    val superGroupSection: String?

    /**
     * 发表到超话的自定义参数
     */
    val superGroupExtras: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, after the superclass reads its
     * own; changing either order alone would scramble the values.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass fields are written first, to match the read order in the Parcel constructor.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }


    /**
     * Setters return the builder itself so calls can chain; nothing is validated here, and empty
     * content is rejected only later by checkValid in the share implementation.
     */
    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setSuperGroupName(superGroupName: String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        fun setSuperGroupSection(superGroupSection: String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        fun setSuperGroupExtras(superGroupExtras: String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        override fun build(): WeiboShareParam {
            return WeiboShareParam(this)
        }

        /**
         * A null source leaves the builder unchanged; otherwise the superclass copies the common
         * fields, and the four Weibo fields overwrite any values already set.
         */
        override fun readFrom(content: WeiboShareParam?): Builder {
            return if (content == null) {
                this
            } else super.readFrom(content).setVideoUrl(content.videoUrl).setSuperGroupName(content.superGroupName).setSuperGroupSection(content.superGroupSection).setSuperGroupExtras(content.superGroupExtras)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WeiboShareParam> {
            override fun createFromParcel(source: Parcel): WeiboShareParam {
                return WeiboShareParam(source)
            }

            override fun newArray(size: Int): Array<WeiboShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
