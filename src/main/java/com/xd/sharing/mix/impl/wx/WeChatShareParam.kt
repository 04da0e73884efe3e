/*
 * Describes a WeChat share request as an immutable value: callers fill a Builder, and build()
 * hands it to the private constructor, which copies every field. The object can also cross process
 * or component boundaries as a Parcelable. writeToParcel and the Parcel constructor first delegate
 * to the base class and then handle the scene and four link strings in the same order. The
 * thumbnail bytes are kept only in memory and are not written to the Parcel.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 微信分享的必要参数
 */
class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {

    /**
     * Scene codes stored in sceneType. Builder.sceneType starts at 0, so a builder that never
     * calls setSceneType shares to SESSION.
     */
    object WeChatScene {
        /** 聊天界面 */
        const val SESSION = 0

        /** 朋友圈 */
        const val TIMELINE = 1
    }

    /** 分享场景 */
    val sceneType: Int

    /**
     * 分享的网页URL
     */
    val linkUrl: String?

    /**
     * 分享的网页标题
     */
    val linkTitle: String?

    /**
     * 分享的网页摘要
     */
    val linkSummary: String?

    /**
     * 分享的图标链接
     */
    val linkThumbUri: String?

    /**
     * 分享的图标链接字节流
     * 不写入Parcel
     */
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        // The thumbnail array is assigned by reference, so later changes to the caller's array
        // show up in this object.
        sceneType = builder.sceneType
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * Reads must follow exactly the order used by writeToParcel, after the base class has read its
     * own fields, or every later value shifts.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // writeToParcel never writes the bytes, so a parcelled copy always has null here even if
        // the original had data.
        linkThumbData = null
    }

    override fun getPlatform() = SharePlatformType.WeChat

    override fun describeContents() = 0

    /**
     * The base fields come first, then sceneType and the four strings. Adding a field means
     * changing both this method and the Parcel constructor in the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> = object : Parcelable.Creator<WeChatShareParam> {
            override fun createFromParcel(source: Parcel): WeChatShareParam {
                return WeChatShareParam(source)
            }

            override fun newArray(size: Int): Array<WeChatShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder() : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        internal var sceneType: Int = 0
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(sceneType: Int): Builder {
            this.sceneType = sceneType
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

        override fun build(): WeChatShareParam {
            return WeChatShareParam(this)
        }

        /**
         * A null param leaves the builder unchanged. Otherwise the base fields are copied, then
         * every WeChat field including the thumbnail bytes, so readFrom followed by build keeps
         * data that parcelling would drop.
         */
        override fun readFrom(param: WeChatShareParam?): Builder {
            return if (param == null) this else super.readFrom(param)
                .setSceneType(param.sceneType)
                .setLinkUrl(param.linkUrl)
                .setLinkTitle(param.linkTitle)
                .setLinkSummary(param.linkSummary)
                .setLinkThumbUri(param.linkThumbUri)
                .setLinkThumbData(param.linkThumbData)
        }
    }

}
