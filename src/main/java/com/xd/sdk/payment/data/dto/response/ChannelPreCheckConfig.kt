package com.xd.sdk.payment.data.dto.response

/**
 * A page to show before a CN payment; no url means pay at once.
 */
data class ChannelPreCheckConfig(
    val url: String?
)
