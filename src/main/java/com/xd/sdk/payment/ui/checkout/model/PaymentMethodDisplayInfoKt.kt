/*
 * Converts a payment method config into checkout display info by channelType. For types 3 and 4
 * the device is checked at call time for the related app, and the app or QR variant is chosen from
 * that. Type 21 has a single display type and only varies useQrCode. isRecommend is copied from
 * the config unchanged. Any other channelType, for example 5, throws IllegalArgumentException, so
 * callers must only pass supported types.
 */
package com.xd.sdk.payment.ui.checkout.model

import android.content.Context

import com.xd.sdk.common.entities.PaymentMethodConfig
import com.xd.intl.common.utils.WeChatUtils
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.payment.PaymentResources
import com.xd.sdk.payment.utils.AlipayApiHelper

fun PaymentMethodConfig.map2DisplayInfo(context: Context): PaymentMethodDisplayInfo =
    when (channelType) {
        // Type 3: if WeChatUtils reports the app installed, the result is WeChatPay with useQrCode
        // false, otherwise WeChatPayQr with useQrCode true.
        3 ->
            when (WeChatUtils.isWeChatAppInstalled(context)) {
                true ->
                    PaymentMethodDisplayInfo(
                        displayName = "微信支付",
                        icon = PaymentResources.drawable.icon_wxpay,
                        displayType = DisplayType.WeChatPay,
                        useQrCode = false,
                        isRecommend = this.isRecommend,
                    )

                else ->
                    PaymentMethodDisplayInfo(
                        displayName = "微信扫码",
                        icon = PaymentResources.drawable.icon_wechat_scan,
                        displayType = DisplayType.WeChatPayQr,
                        useQrCode = true,
                        isRecommend = this.isRecommend,
                    )
            }

        // Type 4 follows the same rule through AlipayApiHelper, choosing Alipay or AlipayQr.
        4 ->
            when (AlipayApiHelper.isAlipayInstalledNative(context)) {
                true ->
                    PaymentMethodDisplayInfo(
                        displayName = "支付宝",
                        icon = PaymentResources.drawable.icon_alipay,
                        displayType = DisplayType.Alipay,
                        useQrCode = false,
                        isRecommend = this.isRecommend,
                    )

                else ->
                    PaymentMethodDisplayInfo(
                        displayName = "支付宝扫码",
                        icon = PaymentResources.drawable.icon_alipay_scan,
                        displayType = DisplayType.AlipayQr,
                        useQrCode = true,
                        isRecommend = this.isRecommend,
                    )
            }
        // useQrCode is the negation of the "com.unionpay" check, so it is true exactly when that
        // check returns false.
        21 ->
            PaymentMethodDisplayInfo(
                displayName = "银联云闪付",
                icon = PaymentResources.drawable.icon_union_pay,
                displayType = DisplayType.CloudQuickPay,
                useQrCode = AppUtils.checkApkExist(context, "com.unionpay").not(),
                isRecommend = this.isRecommend,
            )

        else -> throw IllegalArgumentException("Unsupported channel type: $channelType")
    }
