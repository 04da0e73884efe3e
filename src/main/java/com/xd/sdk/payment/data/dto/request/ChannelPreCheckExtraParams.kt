/*
 * Product id and Long price carried as the extra field of a channel pre-check request.
 */
package com.xd.sdk.payment.data.dto.request

data class ChannelPreCheckExtraParams(
    val productId: String,
    val price: Long
)
