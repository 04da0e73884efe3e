/*
 * Each test starts an SDK initialised for the Google Play package type, signs in and waits for the
 * native login callback, then initialises BillingPaymentManager. After that it calls one
 * GooglePaymentFeatures method with a Result callback. Result records either the success data or
 * the error, and await idles the main looper until one arrives. Assertions then check the outcome
 * and, for a payment, the requests the backend recorded.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import com.xd.XDGAccountUE
import com.xd.XDGCommonUETest
import com.xd.intl.common.base.XDGError
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendServer

/** Products, purchases, restored and pending purchases on Google Play, through the payment features the engine's calls reach; the billing stand-in never pays. */
@RunWith(RobolectricTestRunner::class)
class GooglePaymentFeaturesTest {
    private lateinit var activity: Activity
    private val features = GooglePaymentFeatures()

    /**
     * await idles before checking, so callbacks posted to the main looper run first. It stops as
     * soon as data or error is set. After 400 rounds (about 10 seconds) it returns anyway, leaving
     * both null for the assertions to catch.
     */
    private class Result<T> : PaymentResultCallback<T> {
        var data: Any? = null
        var error: XDGError? = null
        override fun onSuccess(data: T) { this.data = data }
        override fun onError(xdgError: XDGError) { error = xdgError }
        fun await(): Result<T> {
            for (i in 0 until 400) {
                ShadowLooper.idleMainLooper()
                if (data != null || error != null) break
                Thread.sleep(25)
            }
            return this
        }
    }

    @Before
    fun setUp() {
        activity = XDGCommonUETest.startInitializedSdk("Android-GooglePlay")
        XDGAccountUE.loginByType(activity, 0, 2)
        // Waiting for onLoginSuccess means every payment call runs with a signed-in user.
        XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")
        BillingPaymentManager.init()
    }

    /**
     * The pending purchase token defaults to empty; only handlePendingPurchase passes one.
     */
    private fun params(token: String = "") = XDGPaymentParams.newBuilder().setGameOrderId("g1").setProductId("gem_6")
        .setServerId("s1").setRoleId("r1").setExt("x").setPendingPurchaseToken(token).build()

    @Test
    fun payWithParamsCreatesAnOrderAndEndsUnpaid() {
        val result = Result<Any>().also { features.payWithParams(activity, params(), it) }.await()
        // The payment ends in an error, yet exactly one createOrder request reached the backend,
        // so the order is created before the purchase fails.
        assertEquals(60010, result.error?.code)
        assertEquals(1, BackendServer.requests().count { it.path == "/trade/v1/client/createOrder" })
    }

    @Test
    fun queryWithProductIdsAnswersEachProduct() {
        val result = Result<List<Any>>().also { features.queryWithProductIds(listOf("gem_6", "gem_60"), it) }.await()
        // Results come back in the order the ids were asked for.
        assertEquals(listOf("gem_6", "gem_60"), (result.data as List<*>).map { (it as com.xd.sdk.payment.entities.XDGProductInfo).productId })
    }

    @Test
    fun queryPendingPurchasesFindsNoneUnpaid() {
        val result = Result<List<Any>>().also { features.queryPendingPurchases(it) }.await()
        // An empty list rather than null; the data being set is also what lets await stop early.
        assertEquals(emptyList<Any>(), result.data)
    }

    @Test
    fun handlePendingPurchaseWithUnknownTokenFails() {
        val result = Result<Any>().also { features.handlePendingPurchase(activity, params("no-such-token"), it) }.await()
        assertEquals(null, result.data)
        assertEquals(60001, result.error?.code)
    }
}
