/*
 * Carries TapTap-only share fields on top of AbsShareParam and is immutable once built. It is
 * created either by Builder.build or from a Parcel through CREATOR, and writeToParcel and the
 * Parcel constructor must handle the base fields first and then the same five strings in the same
 * order. Builder.readFrom copies an existing param back into a builder so it can be changed and
 * rebuilt.
 */
package com.xd.sdk.sharing.impl.taptap

import android.os.Parcel
import android.os.Parcelable
import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {
    
    /**
     * None of these are checked here; TapTapShareImpl.checkValid rejects a missing appId.
     */
    val appId: String?
    val groupLabelId: String?
    val hashtagIds: String?
    val title: String?
    val failUrl: String?
    
    private constructor(builder: Builder) : super(builder) {
        // Reached only from Builder.build, so the values are those the builder held when build was
        // called.
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }
    
    /**
     * super(source) consumes the base fields first; the reads then follow writeToParcel's order,
     * since a Parcel has no field names and a swap would silently mix values.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }
    
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.TapTap
    }
    
    /**
     * The order here is the contract the Parcel constructor reads back.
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
    
    class Builder : AbsShareParam.Builder<TapTapShareParam, Builder>() {
        
        /**
         * Internal so the outer constructor can read them; outside callers go through the setters.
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
         * A null param leaves the builder as it is; otherwise base fields are copied by
         * super.readFrom and these five overwrite any values already set, nulls included.
         */
        override fun readFrom(param: TapTapShareParam?): Builder {
            return param?.let {
                super.readFrom(it)
                        .setAppId(it.appId)
                        .setGroupLabelId(it.groupLabelId)
                        .setHashtagIds(it.hashtagIds)
                        .setTitle(it.title)
                        .setFailUrl(it.failUrl)
            } ?: this
        }
        
    }
    
    companion object {
        
        @JvmField
        val CREATOR: Parcelable.Creator<TapTapShareParam> = object : Parcelable.Creator<TapTapShareParam> {
            override fun createFromParcel(source: Parcel): TapTapShareParam {
                return TapTapShareParam(source)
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
    
}
