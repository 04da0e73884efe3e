/*
 * Groups channel type, product SKU, role and server with nested URL and extra parameters.
 */
package com.xd.sdk.payment.data.dto.request

data class ChannelPreCheckParams(
    val channelType: Int,
    val productSkuCode: String,
    val roleId: String,
    val serverId: String,
    val urlParams: ChannelPreCheckUrlParams,
    val extra: ChannelPreCheckExtraParams
)
