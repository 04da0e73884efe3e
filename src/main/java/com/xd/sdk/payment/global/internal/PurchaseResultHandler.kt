/*
 * Uploads the certificate of a Google Play purchase through PurchaseCertificateProcessor and
 * reacts to the result. handleActivePurchase handles a purchase tied to the current
 * PaymentSession. It shows loading, uploads the certificate, tracks a purchase event on success,
 * and ends in notifyPaymentSuccess or notifyPaymentError. Those two dismiss loading, call the game
 * callback, call the injected resetSession lambda and show a toast. Purchases that do not match
 * the session, and purchases found outside a payment, go to handleBackgroundPurchase, which
 * uploads with a null session and only logs the outcome.
 */
package com.xd.sdk.payment.global.internal

import android.app.Activity

import com.android.billingclient.api.Purchase
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.domain.processor.CertificateUploadResult
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor

/**
 * 支付结果后处理：上报凭证、通知回调、更新会话状态、处理在途购买。
 *
 * @param purchaseCertificateProcessor 凭证上传处理器
 * @param resetSession 重置 session 的回调
 */
class PurchaseResultHandler(
    private val purchaseCertificateProcessor: PurchaseCertificateProcessor,
    private val resetSession: () -> Unit
) {

    /**
     * A session with an empty productId never matches. Otherwise the purchase matches when any of
     * its products equals it, e.g. session "gem_100" against products ["gem_100"] gives true.
     */
    private fun isSessionProductMatched(purchase: Purchase, session: PaymentSession): Boolean =
        session.productId.isNotEmpty() && purchase.products.contains(session.productId)

    // ==================== 凭证上传 ====================

    private fun processUploadCertificate(
        purchase: Purchase,
        paymentSession: PaymentSession?,
        gameLogTrace: PaymentLogTrace,
        onResult: (CertificateUploadResult) -> Unit,
        onError: (NetworkError) -> Unit
    ) {
        // Both outcomes are passed on unchanged: the processor's three-state result on success, or
        // a NetworkError on failure. Callers decide all UI and logging.
        purchaseCertificateProcessor
            .process(purchase, paymentSession, gameLogTrace)
            .ioToMain()
            .subscribe(object : NetworkObserver<CertificateUploadResult>() {
                override fun onRequestFailure(networkError: NetworkError) {
                    onError.invoke(networkError)
                }

                override fun onRequestSuccess(data: CertificateUploadResult) {
                    onResult.invoke(data)
                }
            })
    }

    // ==================== 错误消息映射 ====================

    /** 将内部错误码映射为用户可读的错误消息。 */
    private fun resolveErrorMessage(context: Activity, code: Int): String {
        // Codes not listed here, such as the 60001 used for upload failures, fall to the generic
        // "tds_pay_fail" text.
        return when (code) {
            60010 -> Res.getStringValue(context, "tds_pay_cancel")
            60040 -> Res.getStringValue(context, "tds_pay_net_fail")
            63002 -> Res.getStringValue(context, "tds_purchase_processing")
            else -> Res.getStringValue(context, "tds_pay_fail")
        }
    }

    // ==================== 在途购买处理 ====================

    /** 处理游戏主动发起支付的在途购买。 */
    fun handleActivePurchase(purchase: Purchase, session: PaymentSession) {
        // A mismatched purchase is not reported to the session's callback and leaves the session
        // as it is. It is uploaded as a background purchase, with an unexpected-purchase trace
        // keyed by the first product id, or by an empty id if there is none.
        if (!isSessionProductMatched(purchase, session)) {
            XDLogger.w(
                "handleActivePurchase: productId not match " +
                    "(session=${session.productId}, purchase=${purchase.products.firstOrNull()}), " +
                    "fallback to background"
            )
            handleBackgroundPurchase(
                purchase,
                PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull().orEmpty())
            )
            return
        }

        val gameLogTrace = session.logTrace
        // A null orderId becomes an empty string, so the trace field is never null.
        gameLogTrace.bankTradeNo = purchase.orderId ?: ""

        // Loading is shown only when the session holds an activity; every outcome below reaches a
        // notify method that dismisses it.
        session.activity?.let { activity -> LoadingManager.showLoading(activity) }

        processUploadCertificate(
            purchase = purchase,
            paymentSession = session,
            gameLogTrace = gameLogTrace,
            onResult = { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS.INSTANCE -> {
                        // Missing price info is reported as "0.0" in "USD", and quantity is passed
                        // as text, e.g. 1 becomes "1".
                        EventTrackerManager.trackPurchaseEvent(
                            session.orderContext.gameOrderId,
                            session.orderContext.productId,
                            (session.priceInfo?.price ?: 0.0).toString(),
                            session.priceInfo?.currency ?: "USD",
                            purchase.quantity.toString()
                        )
                        notifyPaymentSuccess(session)
                    }
                    CertificateUploadResult.PROCESSING.INSTANCE -> {
                        // A processing result reaches the game as an error with code 63002, which
                        // resolveErrorMessage turns into the "tds_purchase_processing" toast.
                        notifyPaymentError(
                            session,
                            63002,
                            "订单处理中"
                        )
                    }
                    CertificateUploadResult.FAILED.INSTANCE -> {
                        notifyPaymentError(
                            session,
                            60001,
                            "上传凭证失败"
                        )
                    }
                }
            },
            onError = { error ->
                XDLogger.e("handleActivePurchase failed: ${error.detailMsg}")
                notifyPaymentError(
                    session,
                    60001,
                    "上传凭证失败:${error.detailMsg}"
                )
            }
        )
    }

    /** 处理后台在途购买。 */
    fun handleBackgroundPurchase(purchase: Purchase, trace: PaymentLogTrace) {
        // tradeNo comes from the purchase's account identifiers and is empty when those are
        // absent.
        trace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId.orEmpty()
        trace.bankTradeNo = purchase.orderId ?: ""

        // With a null session, no outcome calls back to the game, resets a session or shows UI.
        processUploadCertificate(
            purchase = purchase,
            paymentSession = null,
            gameLogTrace = trace,
            onResult = { result ->
                when (result) {
                    CertificateUploadResult.SUCCESS.INSTANCE -> XDLogger.i(
                        "upload purchase certificate success outside the payment process."
                    )
                    CertificateUploadResult.PROCESSING.INSTANCE -> XDLogger.i(
                        "upload purchase certificate is processing outside the payment process."
                    )
                    CertificateUploadResult.FAILED.INSTANCE -> XDLogger.w(
                        "delayed purchase fulfillment failed, for productId: ${purchase.products.firstOrNull()}"
                    )
                }
            },
            onError = { error ->
                XDLogger.e("handleBackgroundPurchase failed: ${error.detailMsg}")
            }
        )
    }

    // ==================== 通知 ====================

    /** 通知支付失败。 */
    fun notifyPaymentError(
        paymentSession: PaymentSession?,
        code: Int,
        message: String,
        resetSession: Boolean = true
    ) {
        // Loading is dismissed and the callback fired before the session is reset. The toast and
        // the log still use paymentSession afterwards, because it was captured as a parameter.
        LoadingManager.dismissLoading()

        // 通知游戏 SDK 支付结果
        paymentSession?.paymentCallback?.onError(XDGError(code, message))

        // The Boolean parameter shadows the constructor property, so the reset lambda must be
        // reached through this.
        if (resetSession) {
            this.resetSession()
        }

        // 显示 Toast：使用 session 自带的 Activity
        paymentSession?.activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let { ctx ->
            ToastUtils.showShort(ctx, resolveErrorMessage(ctx, code))
        }

        // 埋点上报
        PaymentLogger.paymentFailed(paymentSession?.logTrace, code.toString(), message)
    }

    /** 通知支付成功。 */
    fun notifyPaymentSuccess(paymentSession: PaymentSession?, resetSession: Boolean = true) {
        LoadingManager.dismissLoading()

        paymentSession?.paymentCallback?.onSuccess(Unit)
        // As in notifyPaymentError, the parameter only decides whether the injected reset lambda
        // is called. No failure log is written on this path.
        if (resetSession) {
            this.resetSession()
        }

        paymentSession?.activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let { ctx ->
            ToastUtils.showShort(ctx, Res.getStringValue(ctx, "tds_pay_success"))
        }
    }
}
