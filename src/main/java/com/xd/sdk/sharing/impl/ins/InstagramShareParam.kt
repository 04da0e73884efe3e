/*
 * Holds the Instagram share parameters: the base AbsShareParam fields plus an optional video URL.
 * Callers create it with newBuilder and build; Android rebuilds it from a Parcel through CREATOR.
 * writeToParcel writes the base fields first and then videoUrl, and the Parcel constructor reads
 * them back in that same order. Both sides must stay in step.
 */
package com.xd.sdk.sharing.impl.ins

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class InstagramShareParam : AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareParam> = object : Parcelable.Creator<InstagramShareParam> {
            override fun createFromParcel(parcel: Parcel): InstagramShareParam = InstagramShareParam(parcel)
            override fun newArray(size: Int): Array<InstagramShareParam?> = arrayOfNulls(size)
        }
    }

    /**
     * Adds only videoUrl; the other fields come from the base builder.
     */
    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>() {
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }
    }

    val videoUrl: String?

    private constructor(builder: Builder): super(builder) {
        this.videoUrl = builder.videoUrl
    }
    /**
     * Must read the fields in the order writeToParcel writes them, base fields first.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
    }

    /**
     * InstagramShareImpl passes this value to isAppInstalled.
     */
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Instagram
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written last, to match the readString in the Parcel constructor.
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }
}
