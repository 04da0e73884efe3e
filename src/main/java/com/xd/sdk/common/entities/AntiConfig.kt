package com.xd.sdk.common.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** CN anti-addiction settings of the game's config file. */
data class AntiConfig(
    @SerializedName("enable") val enable: Boolean = true,
    @SerializedName("purchase_check") val purchaseCheck: Boolean = true,
    @SerializedName("age_limit_title") val ageLimitTitle: String = "",
    @SerializedName("age_limit_content") val ageLimitContent: String = "",
    @SerializedName("age_limit_confirm") val ageLimitConfirm: String = "",
) : Serializable
