package com.xd.sdk.payment.global

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.BillingRepositoryImpl
import com.xd.sdk.payment.global.domain.processor.BillingLaunchResult
import com.xd.sdk.payment.global.domain.processor.BillingPaymentProcessor
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.global.internal.PaymentSession
import com.xd.sdk.payment.global.model.PurchaseUpdateResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.ref.WeakReference

/** Job 13 (Google Play): the purchase sheet opens for the product and, on the billing stand-in, ends unpaid. */
@RunWith(RobolectricTestRunner::class)
class GooglePlayBillingTest {
    @Test
    fun purchaseSheetEndsUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LifeUtil.init(activity)
        val repository = BillingRepositoryImpl(activity)
        val updates = repository.observerPurchaseUpdated().test()

        val query = repository.queryProductDetailsAsync(listOf("gem_6"), BillingClient.ProductType.INAPP).test()
        ShadowLooper.idleMainLooper()
        val details = query.values().single().productDetailsList.single()
        assertEquals("gem_6", details.productId)

        val callback = object : PaymentResultCallback<Any> {
            override fun onSuccess(result: Any) {}
            override fun onError(error: XDGError) {}
        }
        val order = BillingOrderContext("g1", "gem_6", "r1", "s1", "", 0, 0, false, orderId = "T-1")
        val session = PaymentSession(WeakReference(activity), order, PaymentLogTrace.google("gem_6"), callback)
        val launch = BillingPaymentProcessor(repository).process(session, details).test()
        ShadowLooper.idleMainLooper()

        launch.assertValue(BillingLaunchResult.AwaitingPurchaseUpdate)
        updates.assertValue(PurchaseUpdateResult.Canceled(BillingClient.BillingResponseCode.USER_CANCELED))
    }
}
