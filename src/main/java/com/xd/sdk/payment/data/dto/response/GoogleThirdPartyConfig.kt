package com.xd.sdk.payment.data.dto.response

/**
 * A third-party pay page for a store purchase; no url means store billing.
 */
data class GoogleThirdPartyConfig(
    val url: String?
)
