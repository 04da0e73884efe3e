/*
 * Holds the TapTap-specific share fields on top of AbsShareParam, built through the nested Builder
 * and sent across components as a Parcelable. The private constructor copies each builder field
 * once, so a built param never changes. writeToParcel and the Parcel constructor must handle the
 * superclass data first and then the five strings in the same order. Builder.readFrom copies an
 * existing param back into a builder so it can be changed and rebuilt.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {

    val appId: String?
    val groupLabelId: String?
    val hashtagIds: String?
    val title: String?
    val failUrl: String?

    private constructor(builder: Builder) : super(builder) {
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }

    /**
     * Always returns TapTap, whatever the field values are.
     */
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TapTap
    }

    /**
     * Write order is superclass, then appId, groupLabelId, hashtagIds, title, failUrl. The
     * constructor below must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads strings by position. If this order is changed without changing writeToParcel, values
     * land in the wrong fields.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TapTapShareParam> = object : Parcelable.Creator<TapTapShareParam> {
            override fun createFromParcel(parcel: Parcel): TapTapShareParam {
                return TapTapShareParam(parcel)
            }

            override fun newArray(size: Int): Array<TapTapShareParam?> {
                return arrayOfNulls(size)
            }
        }
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder : AbsShareParam.Builder<TapTapShareParam, Builder>() {
        /**
         * These are internal so the private TapTapShareParam constructor can read them. They stay
         * null until a setter runs.
         */
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null
        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        fun setGroupLabelId(groupLabelId: String?): Builder {
            this.groupLabelId = groupLabelId
            return this
        }

        fun setHashtagIds(hashtagIds: String?): Builder {
            this.hashtagIds = hashtagIds
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setFailUrl(failUrl: String?): Builder {
            this.failUrl = failUrl
            return this
        }

        override fun build(): TapTapShareParam {
            return TapTapShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged. Otherwise the base fields are copied first,
         * then the five TapTap fields, and the same builder is returned for chaining.
         */
        override fun readFrom(param: TapTapShareParam?): Builder {
            return param?.let {
                super.readFrom(it)
                        .setAppId(param.appId)
                        .setGroupLabelId(param.groupLabelId)
                        .setHashtagIds(param.hashtagIds)
                        .setTitle(param.title)
                        .setFailUrl(param.failUrl)
            } ?: this
        }
    }
}
