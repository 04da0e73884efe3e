/*
 * Holds one checkout row; useQrCode and isRecommend are false when left out.
 */
package com.xd.sdk.payment.ui.checkout.model

import androidx.annotation.DrawableRes

data class PaymentMethodDisplayInfo(
    val displayName: String,
    @DrawableRes val icon: Int,
    val displayType: DisplayType,
    val useQrCode: Boolean = false,
    val isRecommend: Boolean = false,
)
