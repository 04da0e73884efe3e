/*
 * Provides Google Play purchases, pending-purchase handling and product lookup by passing the work
 * to BillingPaymentManager. Each entry point wraps the caller's callback before passing it on. The
 * pay and pending-purchase wrappers close the loading UI before forwarding. The pay wrapper also
 * swaps the billing result for an order info built from the request. The product query wrapper
 * converts Google product details into XDGProductInfo. Each payment or restore call gets its own
 * trace, which BillingPaymentManager uses for logging.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.base.onFailure
import com.xd.sdk.core.base.onSuccess
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.impl.BasePayment

/**
 * GooglePaymentFeatures
 *
 * Implementation of payment features for Google Play.
 *
 */
class GooglePaymentFeatures : BasePayment(), IPaymentFeatures {

    /**
     * Process pending purchases for a product.
     *
     * @param activity The caller activity
     * @param paymentParams Payment parameters used to locate the pending purchase
     * @param callback Processing result callback
     */
    override fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>,
    ) {
        // Uses a restore-type trace rather than the purchase trace used by payWithParams.
        val paymentTrace = PaymentLogTrace.googleRestore(paymentParams.productId)
        BillingPaymentManager.handlePromotionPurchases(
            activity,
            paymentParams,
            paymentTrace,
            object : PaymentResultCallback<Any> {
                // Both outcomes close the loading UI and then forward the result unchanged,
                // including the data object on success.
                override fun onError(xdgError: XDGError) {
                    LoadingManager.dismissLoading()
                    callback.onError(xdgError)
                }

                override fun onSuccess(data: Any) {
                    LoadingManager.dismissLoading()
                    callback.onSuccess(data)
                }
            },
        )
    }

    /**
         * Pay with Google.
         *
         * @param activity The caller activity
         * @param paymentParams Payment parameters
         * @param callback Payment result callback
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

        // Build a Google payment trace.
        val paymentTrace = PaymentLogTrace.google(paymentParams.productId)

        // Report payment request.
        PaymentLogger.logPaymentRequest(paymentTrace)

        // Show loading UI.
        activity.showLoading()

        // Create an order info object.
        val info = XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext,
        )

        // Create a wrapped callback that dismisses the loading UI.
        val wrappedCallback = object : PaymentResultCallback<Any> {
            // Whatever billing returns is dropped; the caller always receives the info built from
            // paymentParams.
            override fun onSuccess(data: Any) {
                LoadingManager.dismissLoading()
                callback.onSuccess(info)
            }

            // The error is passed on unchanged after the loading UI is closed.
            override fun onError(xdgError: XDGError) {
                LoadingManager.dismissLoading()
                callback.onError(xdgError)
            }
        }

        // Start the payment process.
        val orderContext = BillingOrderContext.fromPaymentParams(paymentParams)

        // Runs asynchronously. The loading UI shown above stays on until billing calls
        // wrappedCallback with either result.
        BillingPaymentManager.startPaymentProcess(
            activity,
            orderContext,
            paymentTrace,
            wrappedCallback,
        )
    }

    /**
     * Passes the caller's callback straight through: there is no wrapper, conversion or loading-UI
     * handling here.
     */
    override fun queryPendingPurchases(callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        BillingPaymentManager.queryPromotionPurchases(callback = callback)
    }

    override fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<in List<XDGProductInfo>>,
    ) {
        val wrappedCallback = object : PaymentResultCallback<List<GoogleProductDetails>> {
            // Query errors are forwarded as they are; this path never shows or closes loading.
            override fun onError(xdgError: XDGError) {
                callback.onError(xdgError)
            }

            override fun onSuccess(data: List<GoogleProductDetails>) {
                // Produces one XDGProductInfo for each returned details entry, in the same order
                // as the billing result.
                val productList = data.map {
                    val productId = it.productId
                    // Uses only the first one-time offer's formatted price; with no offers the
                    // price is "", not null.
                    val price = it.oneTimePurchaseOfferDetailsList.firstOrNull()?.formattedPrice ?: ""
                    val title = it.name
                    val description = it.description
                    XDGProductInfo(productId, price, title, description)
                }
                callback.onSuccess(productList)
            }
        }
        BillingPaymentManager.queryWithProductIds(productIds, wrappedCallback)
    }
}
