package com.xd.sdk.sharing.base

import android.os.Parcel

/**
 * Self-typed generics let the shared setters return the concrete builder type, so base and
 * platform setters chain in any order.
 */
abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> : ISharePlatformParam {
    val contentText: String?
    val imageUrl: String?
    val imageData: ByteArray?

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    /**
     * imageData is not written, so a param restored from a Parcel has null imageData. The write
     * order must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    override fun describeContents(): Int = 0

    /**
     * Reads contentText then imageUrl, the same order writeToParcel writes them.
     */
    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        imageData = null
    }

    abstract class Builder<
            MODEL : AbsShareParam<MODEL, BUILDER>,
            BUILDER : Builder<MODEL, BUILDER>> : ShareParamBuilder<MODEL, BUILDER> {
        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        /**
         * Sets the text for the post.
         *
         * @param contentText the text for the post
         * @return the builder
         */
        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // The cast holds only while each subclass passes itself as BUILDER.
            @Suppress("UNCHECKED_CAST")
            return this as BUILDER
        }

        /**
         * Sets the ByteArray image content.
         *
         * @param imageData the image bytes
         * @return the builder
         */
        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            @Suppress("UNCHECKED_CAST")
            return this as BUILDER
        }

        /**
         * Sets the url for the item to be shared if populated.
         *
         * @param imageUrl the URL for the image
         * @return the builder
         */
        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            @Suppress("UNCHECKED_CAST")
            return this as BUILDER
        }

        /**
         * A null param leaves the builder unchanged. Only the three base fields are copied, and
         * the imageData array is shared, not cloned.
         */
        override fun readFrom(param: MODEL?): BUILDER {
            if (param == null) {
                @Suppress("UNCHECKED_CAST")
                return this as BUILDER
            }
            return setContentText(param.contentText)
                .setImageUrl(param.imageUrl)
                .setImageData(param.imageData)
        }
    }
}
