/*
 * Holds Twitter share settings: everything AbsShareParam carries plus an optional link URL,
 * created through Builder and passed between components as a Parcelable.
 */
package com.xd.sdk.sharing.impl.twitter

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class TwitterShareParam : AbsShareParam<TwitterShareParam, TwitterShareParam.Builder> {

    companion object {
        /**
         * Exposed as a static field so the Android Parcelable machinery can find it; it rebuilds
         * params through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareParam> = object : Parcelable.Creator<TwitterShareParam> {
            override fun createFromParcel(parcel: Parcel): TwitterShareParam {
                return TwitterShareParam(parcel)
            }
            override fun newArray(size: Int): Array<TwitterShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    override fun getPlatform() : SharePlatformType = SharePlatformType.Twitter

    val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the base fields, matching writeToParcel, which writes the link last; the two
        // orders must stay in step or fields will be read into the wrong slots.
        linkUrl = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<TwitterShareParam, Builder>() {
        internal var linkUrl: String? = null

        /**
         * 分享链接地址
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): TwitterShareParam {
            return TwitterShareParam(this)
        }

        override fun readFrom(param: TwitterShareParam?): Builder {
            // A null param leaves the builder unchanged; otherwise the base fields are copied
            // first and the link after, so an existing param can be copied and then edited.
            return if (param == null) this else super.readFrom(param).setLinkUrl(param.linkUrl)
        }

    }
}
