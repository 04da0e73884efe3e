/*
 * Builds what the checkout list shows for one payment method config: display name, icon, display
 * type, QR flag and the recommend flag copied from the config. For channel types 3 and 4, the app
 * entry or the scan entry is chosen by checking at call time whether the matching app is
 * installed. For 21, only the QR flag depends on that check.
 */
package com.xd.intl.payment.ui.checkout.model

import android.content.Context
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.sdk.common.entities.PaymentMethodConfig
import com.xd.sdk.core.utils.AppUtils
import com.xd.sdk.payment.ui.checkout.model.DisplayType
import com.xd.sdk.payment.ui.checkout.model.PaymentMethodDisplayInfo

fun PaymentMethodConfig.map2DisplayInfo(context: Context): PaymentMethodDisplayInfo {
    // Any channel type other than 3, 21 or 4 throws IllegalArgumentException, so callers must pass
    // only these.
    return when (channelType) {
        3 -> {
            // If WeChat is missing, the scan icon, WeChatPayQr type and isQrPayType true are used.
            if (WeChatUtils.isWeChatAppInstalled(context)) {
                PaymentMethodDisplayInfo(
                    displayName = "微信支付",
                    icon = R.drawable.icon_wxpay,
                    displayType = DisplayType.WeChatPay,
                    useQrCode = false,
                    isRecommend = this.isRecommend
                )
            } else {
                PaymentMethodDisplayInfo(
                    displayName = "微信扫码",
                    icon = R.drawable.icon_wechat_scan,
                    displayType = DisplayType.WeChatPayQr,
                    useQrCode = true,
                    isRecommend = this.isRecommend
                )

            }
        }

        // The QR flag is true when no "com.unionpay" package is found, while the name and icon
        // stay the same.
        21 -> PaymentMethodDisplayInfo(
            displayName = "银联云闪付",
            icon = R.drawable.icon_union_pay,
            displayType = DisplayType.CloudQuickPay,
            useQrCode = !AppUtils.checkApkExist(context, "com.unionpay"),
            isRecommend = this.isRecommend
        )

        4 -> {
            if (AlipayApiHelper.isAlipayInstalledNative(context)) {
                PaymentMethodDisplayInfo(
                    displayName = "支付宝",
                    icon = R.drawable.icon_alipay,
                    displayType = DisplayType.Alipay,
                    useQrCode = false,
                    isRecommend = this.isRecommend
                )
            } else {
                PaymentMethodDisplayInfo(
                    displayName = "支付宝扫码",
                    icon = R.drawable.icon_alipay_scan,
                    displayType = DisplayType.AlipayQr,
                    useQrCode = true,
                    isRecommend = this.isRecommend
                )
            }
        }

        else -> throw IllegalArgumentException("Unsupported channel type: ${this.channelType}")
    }
}
