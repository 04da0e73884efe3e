/*
 * Holds the KuaiShou-specific share fields, a video URL and a tag list, on top of the common
 * fields kept by AbsShareParam. Instances are made through Builder or rebuilt from a Parcel
 * through CREATOR. The parcel constructor and writeToParcel both handle the base fields first and
 * then videoUrl and tags in the same order. If that order ever differs between them, values are
 * read into the wrong fields.
 */
package com.xd.sdk.sharing.impl.kwai

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class KuaiShouShareParam : AbsShareParam<KuaiShouShareParam, KuaiShouShareParam.Builder> {

    val videoUrl: String?
    val tags: List<String>?


    override fun getPlatform(): SharePlatformType = SharePlatformType.KuaiShou

    /**
     * Private, so Builder.build is the only way code creates an instance. It copies the builder's
     * values at that moment, so setting a builder field again afterwards does not change this
     * object.
     */
    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
        this.tags = builder.tags
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields through super, then videoUrl,
     * then the tag list.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
        this.tags = source.createStringArrayList()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.videoUrl)
        dest.writeStringList(this.tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<KuaiShouShareParam> = object : Parcelable.Creator<KuaiShouShareParam> {
            override fun createFromParcel(source: Parcel): KuaiShouShareParam {
                return KuaiShouShareParam(source)
            }

            override fun newArray(size: Int): Array<KuaiShouShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder : AbsShareParam.Builder<KuaiShouShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var tags: List<String>? = null


        fun setTags(tags: List<String>?): Builder {
            this.tags = tags
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }


        override fun build(): KuaiShouShareParam {
            return KuaiShouShareParam(this)
        }

        /**
         * Copies an existing param into this builder: the base fields through the parent readFrom,
         * then videoUrl and tags. A null param leaves the builder unchanged.
         */
        override fun readFrom(param: KuaiShouShareParam?): Builder {
            return if (param == null) {
                this
            } else super.readFrom(param).setVideoUrl(param.videoUrl).setTags(param.tags)

        }
    }
}
