package com.xd.sdk.payment.entities

/**
 * Body of a QR-code order creation: the CheckPayParams fields plus the channel's sub-code.
 */
data class ScanQRCodeCheckPayParams(
    val roleId: String?,
    val serverId: String?,
    val channelType: Int,
    val currency: String?,
    val payWay: Int,
    val gameOrderId: String?,
    val paymentType: Int,
    val productId: String?,
    val ext: String?,
    val userId: String?,
    val signature: String?,
    val eventSessionId: String?,
    val price: String?,
    val priceMicros: String?,
    val subChannelCode: String?
)
