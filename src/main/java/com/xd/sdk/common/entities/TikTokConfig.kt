/*
 * Gson-mapped holder filled from the JSON key client_key.
 */
package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName

data class TikTokConfig(
    /**
     * douyin client key.
     */
    @SerializedName("client_key")
    val clientKey: String?
)
