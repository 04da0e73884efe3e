/*
 * Holds one purchase record: content details, payment channel, currency, a success flag, and the
 * amount given both in yuan and in fen.
 */
package com.xd.sdk.common.entities

data class ADsPurchaseBean(
    val contentType: String,
    val contentName: String,
    val contentID: String,
    val contentNum: Int,
    val paymentChannel: String,
    val currency: String,
    val isSuccess: Boolean,
    val currencyAmount: Int,
    val amountYuan: Double,
    val amountFen: Double
)
