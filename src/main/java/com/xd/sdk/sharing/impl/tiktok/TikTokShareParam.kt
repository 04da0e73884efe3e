/*
 * Holds TikTok share parameters: the base AbsShareParam fields plus an optional video URL. The
 * class can be parcelled, and it is built through its Builder. writeToParcel writes the base
 * fields first and then videoUrl, and the Parcel constructor reads them back in that same order.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class TikTokShareParam : AbsShareParam<TikTokShareParam, TikTokShareParam.Builder> {
    /**
     * When null or empty, TikTokShareImpl falls back to the image URL or the cached image.
     */
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TikTok
    }

    /**
     * Must stay in step with the Parcel constructor, which reads videoUrl after the base fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    /**
     * Reads the base fields through super first, matching the order in writeToParcel.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TikTokShareParam> =
            object : Parcelable.Creator<TikTokShareParam> {
                override fun createFromParcel(source: Parcel): TikTokShareParam {
                    return TikTokShareParam(source)
                }

                override fun newArray(size: Int): Array<TikTokShareParam?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<TikTokShareParam, Builder>() {
        internal var videoUrl: String? = null

        /**
         * Accepts null and returns the same builder for chaining.
         */
        fun setVideoUrl(videoUrl: String?) = apply {
            this.videoUrl = videoUrl
        }

        override fun build(): TikTokShareParam {
            return TikTokShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged; otherwise the base fields are copied first
         * and then videoUrl.
         */
        override fun readFrom(param: TikTokShareParam?): Builder {
            return if (param == null) this else super.readFrom(param).setVideoUrl(param.videoUrl)
        }
    }
}
