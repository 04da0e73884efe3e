/*
 * Each type pairs a payType, shared by the app and QR variants, with its own channel, giving five
 * fixed objects.
 */
package com.xd.sdk.payment.ui.checkout.model

sealed class DisplayType private constructor(
    val payType: String,
    val channel: String,
) {
    object Alipay : DisplayType("Alipay", "Alipay")

    object AlipayQr : DisplayType("Alipay", "Alipay_qr")

    object WeChatPay : DisplayType("WeChatPay", "WeChatPay")

    object WeChatPayQr : DisplayType("WeChatPay", "WeChatPay_qr")

    object CloudQuickPay : DisplayType("CloudQuickPay", "CloudQuickPay")
}
