package com.xd.sdk.payment.entities

import java.io.Serializable

/**
 * What the QR-code dialog shows and polls: nowTime is the server's time and timeExpire the order's
 * expiry, both in epoch milliseconds; pollingTime is in seconds.
 */
data class ScanQRCodePayInfo(
    val payType: String,
    val payUrl: String,
    val tradeNo: String,
    val pollingTime: Int,
    val nowTime: Long,
    val timeExpire: Long,
    val amount: Double
) : Serializable
