/*
 * Completes a purchase that already exists in Google Play, identified by the order context's
 * pendingPurchaseToken, without launching a payment window. process queries in-app purchases and
 * picks the one with a matching token. It wraps the caller's Activity, order context, trace and
 * callback in a PaymentSession and continues through PurchaseResultHandler.handleActivePurchase.
 * Every failure path reports to the callback with error code 60001.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.BillingRepository
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.internal.PurchaseResultHandler

import io.reactivex.observers.DisposableSingleObserver

import java.lang.ref.WeakReference

/**
 * 促销购买处理器。
 *
 * 通过 pendingPurchaseToken 查询已有的 Purchase，不会重新拉起支付窗口；
 * 找到后交给 [PurchaseResultHandler.handleActivePurchase] 处理。
 */
class HandlePromotionPurchaseProcessor(
    private val billingRepository: BillingRepository,
    private val purchaseResultHandler: PurchaseResultHandler
) {

    fun process(
        activity: Activity,
        orderContext: BillingOrderContext,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<Any>
    ) {
        val purchaseToken = orderContext.pendingPurchaseToken
        // A null or empty token fails synchronously, before any query is made.
        if (purchaseToken.isNullOrEmpty()) {
            val message = "pendingPurchaseToken is empty"
            XDLogger.e(message)
            callback.onError(XDGError(60001, message))
            return
        }
        // 根据 pendingPurchaseToken 到 Google 侧查询对应 Purchase，不会触发新的支付窗口。
        billingRepository.queryPurchasesAsync(BillingClient.ProductType.INAPP)
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<Purchase>>() {
                // Query errors reach the caller only through the callback; nothing is logged on
                // the trace.
                override fun onError(e: Throwable) {
                    val message = "query promotion purchase failed: ${e.message}"
                    XDLogger.e(message)
                    callback.onError(XDGError(60001, message))
                }

                override fun onSuccess(purchases: List<Purchase>) {
                    // find returns the first purchase whose token matches; a token for another
                    // product type is never found, since only INAPP purchases are queried.
                    val purchase = purchases.find { it.purchaseToken == purchaseToken }
                    if (purchase == null) {
                        val message = "pending purchase not found by token"
                        XDLogger.e(message)
                        callback.onError(XDGError(60001, message))
                        return
                    }
                    // 复用 active purchase 的处理流程
                    val session = PaymentSession(
                        WeakReference(activity),
                        orderContext,
                        trace,
                        callback
                    )
                    // Restore start is logged only once a matching purchase exists, just before
                    // handing over to the shared active-purchase handling.
                    PaymentLogger.promotionPurchaseRestoreStart(trace)
                    purchaseResultHandler.handleActivePurchase(purchase, session)
                }
            })
    }
}
