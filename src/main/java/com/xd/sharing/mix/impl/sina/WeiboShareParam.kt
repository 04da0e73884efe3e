/*
 * Carries Weibo-specific share data, a video URL and three super-group strings, on top of the
 * common share fields held by AbsShareParam, and passes it through Android Parcels. Instances come
 * only from Builder.build or from CREATOR reading a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, base fields first, or values land in
 * the wrong properties.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }

    /**
     * All four may be null, and Parcel's writeString and readString carry null through unchanged.
     */
    val videoUrl: String?
    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields are written first because the Parcel constructor runs super(source) before
        // reading the four Weibo strings.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    /**
     * Values are copied once at build time, so setter calls on the builder afterwards do not
     * change this instance.
     */
    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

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
         * A null param leaves the builder as it is; otherwise base fields are copied first, then
         * the four Weibo fields, so an existing param can be cloned and edited.
         */
        override fun readFrom(param: WeiboShareParam?): Builder {
            if (param == null) return this
            return super.readFrom(param)
                .setVideoUrl(param.videoUrl)
                .setSuperGroupName(param.superGroupName)
                .setSuperGroupSection(param.superGroupSection)
                .setSuperGroupExtras(param.superGroupExtras)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
        /**
         * Android finds a Parcelable's creator through a static field named CREATOR, which
         * JvmField exposes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareParam> = object : Parcelable.Creator<WeiboShareParam> {
            override fun createFromParcel(parcel: Parcel): WeiboShareParam {
                return WeiboShareParam(parcel)
            }

            override fun newArray(size: Int): Array<WeiboShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
