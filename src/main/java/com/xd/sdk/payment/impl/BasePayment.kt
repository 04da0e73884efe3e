/*
 * Supplies a shared pre-check for payment implementations. validatePayment requires a logged-in
 * user and non-empty product and server IDs. It returns a failure for the first unmet condition,
 * or Success(true) when all are met.
 */
package com.xd.sdk.payment.impl

import android.app.Activity

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.base.XDResult
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.payment.api.XDGPaymentParams

/**
 * 支付管理器的基类，提供了一些通用的方法和逻辑。
 */
abstract class BasePayment {
    /**
     * 验证支付参数是否有效
     *
     * @param paymentParams 支付参数
     * @return 参数有效时返回 Success，否则返回 Failure
     */
    protected fun validatePayment(activity: Activity, paymentParams: XDGPaymentParams): XDResult<Boolean> {
        if (null == GlobalUserStore.INSTANCE.getCurrentXDUser()) {
            ToastUtils.showShort(activity, Res.getStringValue(activity, "xdg_no_account_detected"))
            return XDResult.Failure(XDGError.notLoginError())
        }
        // This check runs only after the login check, so a logged-out user gets the not-login
        // error even when the IDs are empty.
        if (paymentParams.productId.isEmpty() || paymentParams.serverId.isEmpty()) {
            return XDResult.Failure(
                XDGError(
                    60020,
                    "productId or serverId can't be null or empty"
                )
            )
        }
        return XDResult.Success(true)
    }
}
