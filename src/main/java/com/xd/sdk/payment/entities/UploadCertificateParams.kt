package com.xd.sdk.payment.entities

/**
 * Body of the purchase certificate upload; tradeNo is the server order, bankTradeNo the store's.
 */
data class UploadCertificateParams(
    val gameOrderId: String,
    val productId: String,
    val purchaseToken: String,
    val tradeNo: String,
    val bankTradeNo: String,
    val orderType: Int,
    val serverId: String,
    val roleId: String,
    val ext: String
)
