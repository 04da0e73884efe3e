package com.xd.sdk.core.utils

import android.net.Uri
import android.os.Bundle
import java.net.URLDecoder

object HttpUtils {
    /**
     * Splits "a=1&b=2" into a Bundle of strings; a key without "=" gets an empty value. With
     * decode, keys and values are URL-decoded. A null or empty query gives an empty Bundle.
     */
    @JvmStatic
    @JvmOverloads
    fun parseUrlQueryString(query: String?, decode: Boolean = true): Bundle {
        val bundle = Bundle()
        if (query.isNullOrEmpty()) return bundle
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            val parts = pair.split("=", limit = 2)
            val key = if (decode) URLDecoder.decode(parts[0], "UTF-8") else parts[0]
            val value = if (parts.size < 2) "" else if (decode) URLDecoder.decode(parts[1], "UTF-8") else parts[1]
            bundle.putString(key, value)
        }
        return bundle
    }

    /** Appends the parameters to the uri's query; null values are skipped. */
    @JvmStatic
    fun buildUri(uri: Uri, params: Map<String, String?>): Uri {
        val builder = uri.buildUpon()
        for ((key, value) in params) {
            if (value != null) builder.appendQueryParameter(key, value)
        }
        return builder.build()
    }
}
