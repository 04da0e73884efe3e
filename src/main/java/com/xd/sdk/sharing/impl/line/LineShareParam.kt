/*
 * Adds one link URL to the common share fields of AbsShareParam for the LINE platform. Instances
 * are made through Builder or restored from a Parcel through CREATOR. The parcel constructor reads
 * linkUrl after the base fields, which matches writeToParcel writing it after the base class has
 * written its own.
 */
package com.xd.sdk.sharing.impl.line

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    val linkUrl: String?

    override fun getPlatform(): SharePlatformType = SharePlatformType.Line

    /**
     * Only Builder.build calls this, and it copies the builder's linkUrl at build time.
     */
    private constructor(builder: Builder) : super(builder) {
        this.linkUrl = builder.linkUrl
    }

    constructor(source: Parcel) : super(source) {
        this.linkUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.linkUrl)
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
        val CREATOR: Parcelable.Creator<LineShareParam> = object : Parcelable.Creator<LineShareParam> {
            override fun createFromParcel(source: Parcel): LineShareParam {
                return LineShareParam(source)
            }

            override fun newArray(size: Int): Array<LineShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>() {
        internal var linkUrl: String? = null

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }

        /**
         * A null param returns the builder unchanged. Otherwise the base fields are copied first,
         * then linkUrl.
         */
        override fun readFrom(param: LineShareParam?): Builder {
            return if (param == null) {
                this
            } else super.readFrom(param).setLinkUrl(param.linkUrl)

        }
    }
}
