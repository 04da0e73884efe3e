/*
 * Describes a payment channel and builds one from a pay type name.
 */
package com.xd.sdk.payment.entities

data class PayChannelTypeBean(
    val channelType: Int,
    val channelName: String,
    val subChannelCode: String?,
    val paymentType: Int // 支付类型
) {
    companion object {
        @JvmStatic
        fun generateByPayType(payType: String): PayChannelTypeBean {
            // Alipay and WeChatPay share channel type 13 and payment type 1 and differ only in
            // their sub-channel code. CloudQuickPay has no sub-channel. Any other name throws, and
            // so does a known name with different letter case.
            return when (payType) {
                "Alipay" -> {
                    PayChannelTypeBean(13, payType, "alipay_qr", 1)
                }
                "WeChatPay" -> {
                    PayChannelTypeBean(13, payType, "wx_pub_qr", 1)
                }
                "CloudQuickPay" -> {
                    PayChannelTypeBean(21, payType, null, 3)
                }
                else -> {
                    throw IllegalArgumentException("Unknown pay type: $payType")
                }
            }
        }
    }
}
