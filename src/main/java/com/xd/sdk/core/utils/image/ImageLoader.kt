package com.xd.sdk.core.utils.image

import android.content.Context
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.xd.sdk.core.utils.LifeUtil

/**
 * Loads a picture from its URL into a view: get(context).load(url).into(imageView), on Picasso.
 * One loader (and one picture cache) serves the whole app.
 */
class ImageLoader private constructor(private val picasso: Picasso) {

    fun load(url: String?): RequestCreator = picasso.load(url)

    companion object {
        @Volatile
        private var instance: ImageLoader? = null

        @JvmStatic
        fun get(context: Context?): ImageLoader = instance ?: synchronized(this) {
            instance ?: ImageLoader(Picasso.Builder((context ?: LifeUtil.getApp()).applicationContext).build())
                .also { instance = it }
        }
    }
}
