/*
 * Opens a web checkout for one product inside a dialog and reports the outcome to the caller's
 * callback. Once the inherited validatePayment succeeds, it picks the base address of the payment
 * page and adds the parameters from generateWebPaymentParams. It then shows CNWebPayDialogFragment
 * with a loading indicator behind it. The dialog's completed, failed and cancelled hooks each
 * clear the loading state, log to the same analytics trace and call the callback.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import android.net.Uri
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.intl.payment.ui.CNWebPayDialogFragment

internal class CNWebPaymentFeatures : XDPlatformPayment() {

    override fun payWithParams(
            activity: Activity,
            paymentParams: XDGPaymentParams,
            callback: PaymentResultCallback<in XDGOrderInfo>
    ) {
        // The current web trace is reused only when it belongs to the same productId, so repeated
        // attempts for one product share one analytics session; otherwise a new web trace is
        // started.
        val activeWebTrace =
                PaymentLogger.activeWebTrace?.takeIf { it.productId == paymentParams.productId }
                        ?: PaymentLogTrace.web(productId = paymentParams.productId)

        val result = validatePayment(activity, paymentParams)
        // A validation failure is logged with code "-1", and the validation error goes to the
        // callback unchanged.
        if (result is XDResult.Failure) {
            val error = result.error
            PaymentLogger.paymentFailed(activeWebTrace, "-1", "validate_payment_failed: ${error.message}")
            callback.onError(error)
        }
        if (result is XDResult.Success) {
            runCatching {
                // A configured webPayUrl takes priority, and a null or empty one falls back to the
                // region-specific WEB_PAY endpoint; any exception while reading config or parsing
                // ends in onFailure as error 60001.
                val webPayUrl = XDConfigManager.getInstance().xdConfig?.webPayUrl
                Uri.parse(webPayUrl.takeIf { it.isNullOrEmpty().not() } ?: ApiEndpoint.WEB_PAY.getByRegionType())
            }.onFailure {
                PaymentLogger.paymentFailed(activeWebTrace, "-1", "parse_web_pay_url_error: ${it.message}")
                callback.onError(XDGError(60001, "parse webPayUrl error: ${it.message}"))
            }.onSuccess { webUri ->
                PaymentLogger.activeWebTrace = activeWebTrace
                activity.showLoading()
                // generateWebPaymentParams reads eventSessionId from the active trace, so
                // setActiveWebTrace above must run before this build.
                val urlString = HttpUtils.buildUri(webUri, generateWebPaymentParams(activity, paymentParams))
                        .toString()
                // The full URL, including its sign value, is logged only when debug logging is
                // enabled.
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("WebPayment url: $urlString")
                }
                // Built from the request parameters rather than from any page response;
                // payCompleted returns this object.
                val orderInfo = XDGOrderInfo(paymentParams.gameOrderId, paymentParams.productId, paymentParams.serverId, paymentParams.roleId, paymentParams.ext)
                val fragment = CNWebPayDialogFragment.newInstance(Res.getStringValue(activity, "tds_payment_center"), urlString)
                fragment.setWebPayCallback(object : CNWebPayDialogFragment.WebPayCallback {

                    override fun payCompleted() {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentComplete(activeWebTrace)
                        callback.onSuccess(orderInfo)
                    }

                    // The dialog's errorCode is only logged; the caller always receives code 60001
                    // with the message, or "unknown error" when the message is null.
                    override fun payFailed(errorCode: Int, message: String?) {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentFailed(activeWebTrace, errorCode.toString(), message)
                        callback.onError(XDGError(60001, "${message ?: "unknown error"}"))
                    }

                    // Cancellation is logged as a failure with code "-1" and reported to the
                    // caller as error 60010.
                    override fun payCancel() {
                        LoadingManager.dismissLoading()
                        PaymentLogger.paymentFailed(activeWebTrace, "-1", "user cancel")
                        callback.onError(XDGError(60010, "payment cancelled"))
                    }

                })
                fragment.show(activity.fragmentManager, "CNWebPayDialogFragment")
            }
        }
    }

}
