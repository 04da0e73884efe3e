package com.xd.sdk.account.bean

import com.google.gson.annotations.SerializedName

/**
 * Result of a bind or unbind; isStatus is true when the server made the change.
 */
data class BindStatusBean(
    @SerializedName("status")
    val isStatus: Boolean = false,
)
