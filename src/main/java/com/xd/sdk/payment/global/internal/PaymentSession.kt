package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.model.ProductPriceInfo
import java.lang.ref.WeakReference

/**
 * Groups one payment's activity, order context, log trace and result callback. The activity is
 * held weakly, so activity can return null, and priceInfo starts empty.
 */
class PaymentSession(
    val activityRef: WeakReference<Activity>,
    val orderContext: BillingOrderContext,
    val logTrace: PaymentLogTrace,
    val paymentCallback: PaymentResultCallback<Any>
) {
    val activity: Activity?
        get() = activityRef.get()

    val productId: String
        get() = orderContext.productId

    var priceInfo: ProductPriceInfo? = null
}
