/*
 * Holds the settings for a WeChat link share: the target scene, link URL, title, summary, and a
 * thumbnail given as a URI string or as raw bytes. Instances are made only through Builder. Its
 * setters chain, and build() copies every field into the immutable object. readFrom goes the other
 * way and seeds a Builder from an existing object so it can be changed and rebuilt. Parcelling
 * writes the base class's fields first, then the WeChat fields in a fixed order, and never writes
 * the thumbnail bytes.
 */
package com.xd.sdk.sharing.impl.wx

import android.os.Parcel
import android.os.Parcelable

import com.xd.sdk.sharing.base.AbsShareParam
import com.xd.sdk.sharing.base.SharePlatformType

/**
 * 类描述：微信分享 组装的对象
 *
 */

class WeChatShareParam: AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {
    /**
     * These are the values for sceneType, but the field is a plain Int with no check, so any other
     * number is stored as given.
     */
    object WeChatScene {
        //微信好友 (对话)
        const val SESSION = 0

        //微信朋友圈
        const val TIMELINE = 1
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.WeChat
    }

    private val sceneType: Int// 0是微信对话 1 朋友圈

    private val linkUrl: String?

    private val linkTitle: String?

    private val linkSummary: String?

    private val linkThumbUri: String?

    private val linkThumbData: ByteArray?

    fun getSceneType(): Int {
        return sceneType
    }

    fun getLinkUrl(): String? {
        return linkUrl
    }

    fun getLinkTitle(): String? {
        return linkTitle
    }

    fun getLinkSummary(): String? {
        return linkSummary
    }

    fun getLinkThumbUri(): String? {
        return linkThumbUri
    }

    fun getLinkThumbData(): ByteArray? {
        return linkThumbData
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the Parcel constructor exactly, because Parcel reads are
     * positional. linkThumbData is left out, so a parcelled copy keeps a thumbnail only if
     * linkThumbUri is set.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    private constructor(builder: Builder) : super(builder) {
        this.sceneType = builder.sceneType
        this.linkUrl = builder.linkUrl
        this.linkTitle = builder.linkTitle
        this.linkSummary = builder.linkSummary
        this.linkThumbUri = builder.linkThumbUri
        this.linkThumbData = builder.linkThumbData
    }

    /**
     * CREATOR uses this constructor. It reads in the same order as writeToParcel, so a new field
     * must be added at the same position in both places.
     */
    constructor(`in`: Parcel) : super(`in`) {
        this.sceneType = `in`.readInt()
        this.linkUrl = `in`.readString()
        this.linkTitle = `in`.readString()
        this.linkSummary = `in`.readString()
        this.linkThumbUri = `in`.readString()
        // 二进制缩略图不写入 Parcel
        this.linkThumbData = null
    }

    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        /**
         * If setSceneType is never called, this stays 0, the SESSION scene. Every other field
         * defaults to null.
         */
        internal var sceneType = 0// 0是微信对话 1 朋友圈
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
         * A null param leaves the builder unchanged. Otherwise the superclass copies the base
         * fields first, then every WeChat field is copied, including the thumbnail array
         * reference.
         */
        override fun readFrom(param: WeChatShareParam?): Builder {
            if (param == null) return this
            return super.readFrom(param)
                .setSceneType(param.getSceneType())
                .setLinkUrl(param.getLinkUrl())
                .setLinkTitle(param.getLinkTitle())
                .setLinkSummary(param.getLinkSummary())
                .setLinkThumbUri(param.getLinkThumbUri())
                .setLinkThumbData(param.getLinkThumbData())
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }


        /**
         * The Parcelable contract looks this static field up by name, which is why it is exposed
         * with JvmField.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> =
            object : Parcelable.Creator<WeChatShareParam> {
                override fun createFromParcel(source: Parcel): WeChatShareParam {
                    return WeChatShareParam(source)
                }

                override fun newArray(size: Int): Array<WeChatShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
