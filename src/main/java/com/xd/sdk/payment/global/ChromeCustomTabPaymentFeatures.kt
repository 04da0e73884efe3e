/*
 * Runs a browser checkout for a product. It first checks the payment parameters, then takes the
 * pay host from the SDK config, or from a region-based endpoint when none is set. It adds the
 * query parameters and a Custom Tabs redirect_uri, then opens WebPaymentFragment. The fragment's
 * callback closes the loading UI, logs the outcome against a web trace and answers the caller. The
 * trace is also stored on PaymentLogger as the active web trace.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import android.net.Uri
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.base.onFailure
import com.xd.sdk.core.base.onSuccess
import com.xd.intl.common.cct.CustomTabUtils
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.intl.common.utils.XDConfigManager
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
import com.xd.sdk.payment.impl.XDPlatformPayment
import com.xd.intl.payment.ui.WebPaymentFragment

/**
 * ChromeCustomTabPaymentFeatures
 *
 * Supports web payments opened through a WebPaymentFragment, with the
 * Chrome Custom Tabs redirect URL attached to the payment request.
 *
 */
class ChromeCustomTabPaymentFeatures : XDPlatformPayment() {

    /**
     * Returns early when validation fails or the host cannot be resolved; each early exit reports
     * an error to the callback first.
     */
    @Suppress("ReturnCount")
    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // Validate common payment preconditions in the base class.
        validatePayment(activity, paymentParams).onFailure { callback.onError(it) }
            .onSuccess { }.onFailure { return }

        // Step 0: parse the payment host (may throw on misconfiguration).
        val webPayHostResult = runCatching {
            // The config object may be null; the safe calls then give a null host, which takes the
            // fallback branch.
            val xdConfig = XDConfigManager.getInstance().xdConfig
            val host = xdConfig?.webPayUrl
            // A null or empty webPayUrl, for example "", falls back to the region's WEB_PAY
            // endpoint; any other value is used exactly as configured.
            val valuableHost = if (host.isNullOrEmpty()) {
                ApiEndpoint.WEB_PAY.getByRegionType()
            } else {
                host
            }
            // runCatching turns any exception from the config lookup, the endpoint lookup or the
            // parse into a failed Result, so nothing escapes to the caller.
            Uri.parse(valuableHost)
        }
        // A failed host becomes error 60001 with the exception message. No trace, loading UI or
        // fragment is created for it.
        webPayHostResult.onFailure {
            callback.onError(
                XDGError(
                    60001,
                    "parse webPayUrl error: ${it.message}",
                ),
            )
        }
        // Stops after the error has been reported, so the callback is not also called by the code
        // below.
        if (webPayHostResult.isFailure) return
        // Cannot throw, because the failure case returned on the line above.
        val uri = webPayHostResult.getOrThrow()

        // Build a web payment trace and mark it as the active one.
        val paymentTrace = PaymentLogTrace.web(paymentParams.productId)
        // Stored on the shared PaymentLogger so other code can reach it; the next web payment
        // overwrites it.
        PaymentLogger.activeWebTrace = paymentTrace

        // 1. Report payment request.
        PaymentLogger.logPaymentRequest(paymentTrace)

        // Show loading UI.
        activity.showLoading()

        // 2. Build H5 payment URL with query parameters (use HttpUtils.buildUri helper).
        val queryParams = generateWebPaymentParams(activity, paymentParams).toMutableMap()
        // Set after the generated parameters are copied, so it replaces any redirect_uri already
        // in that map.
        val redirectUrl = CustomTabUtils.getCCTRedirectUrl()
        queryParams["redirect_uri"] = redirectUrl
        // Adds every query parameter to the resolved host; the resulting full URL is what the
        // fragment loads.
        val paymentUrl = HttpUtils.buildUri(uri, queryParams).toString()
        // The full URL, with all its parameters, is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("WebPayment url: $paymentUrl")
        }

        // Built from the request parameters, not from a server reply; the caller receives it only
        // when the fragment reports completion.
        val info = XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext,
        )

        // 3. Create and launch WebFragment (anonymous class implementing WebPayCallback).
        val fragment = WebPaymentFragment.newInstance(
            paymentUrl,
            object : WebPaymentFragment.WebPayCallback {
                // A cancel is logged as a failure with code "-1" but reaches the caller as error
                // 60010, so callers can tell it apart from 60001.
                override fun payCancel() {
                    // Report payment cancelled.
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentFailed(paymentTrace, "-1", "user cancel")
                    callback.onError(
                        XDGError(
                            60010,
                            "payment cancelled",
                        ),
                    )
                }

                override fun payCompleted() {
                    // Report payment complete.
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentComplete(paymentTrace)
                    callback.onSuccess(info)
                }

                // A null error message becomes "unknown error"; this uses code 60001, the same
                // code as a failed host parse.
                override fun payError(error: String?) {
                    // Report payment failure.
                    LoadingManager.dismissLoading()
                    PaymentLogger.paymentFailed(paymentTrace, "-1", error)
                    callback.onError(
                        XDGError(
                            60001,
                            error ?: "unknown error",
                        ),
                    )
                }
            },
        )
        // Shown through the activity's framework fragmentManager under a fixed tag; the result
        // arrives later through the callback object above.
        fragment.show(activity.fragmentManager, "WebPaymentFragment")
    }
}
