/*
 * Holds the text, image URL and image bytes common to every platform share parameter, filled
 * through a self-typed builder whose setters return BUILDER so chained calls keep the concrete
 * builder's own methods. The parcel support writes only the text and the URL. Image bytes are
 * therefore lost whenever an instance crosses a parcel, and the parcel constructor sets them to
 * null.
 */
package com.xd.sharing.mix.base

import android.os.Parcel
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.ShareParamBuilder

abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> :
    ISharePlatformParam {

    val contentText: String?

    val imageUrl: String?

    val imageData: ByteArray?

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    /**
     * A subclass that writes extra fields must call this first and read its fields back after
     * these two strings, in the same order, in its parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        // image bytes are not written to the parcel
        imageData = null
    }

    override fun describeContents() = 0

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : Builder<MODEL, BUILDER>> :
        ShareParamBuilder<MODEL, BUILDER> {
        internal var contentText: String? = null

        internal var imageUrl: String? = null

        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            return this as BUILDER
        }

        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }

        /**
         * Copies all three fields from an existing instance, so an edited copy can be built.
         * Inside run, the bare names resolve to param's fields. A null param leaves the builder
         * unchanged.
         */
        override fun readFrom(param: MODEL?): BUILDER {
            return (param ?: return this as BUILDER)
                .run {
                    setContentText(contentText)
                        .setImageUrl(imageUrl)
                        .setImageData(imageData)
                }
        }
    }
}
