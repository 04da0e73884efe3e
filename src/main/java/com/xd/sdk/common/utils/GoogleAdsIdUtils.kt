package com.xd.sdk.common.utils

/**
 * The Google advertising id. Play services' advertising-id client is not part of this build, so
 * no id is known and none is sent.
 */
object GoogleAdsIdUtils {
    @JvmStatic
    fun getGoogleAdsIdSync(): String? = null
}
