/*
 * Adapts the engine-bridge BridgePayment interface to the Payment implementation. Each
 * IBridgeCallback is wrapped in a Kotlin (String) -> Unit lambda that forwards the JSON result
 * string to onResult, and the call is then delegated unchanged to one PaymentImpl instance.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity

import com.xd.sdk.enginebridge.IBridgeCallback

import org.json.JSONObject

class BridgePaymentImpl: BridgePayment {

    private val _impl: Payment = PaymentImpl()

    override fun handlePendingTransaction(
            activity: Activity?,
            paramsJson: JSONObject?,
            callback: IBridgeCallback?
    ) {
        // A null callback stays null, so the call still runs but its result is dropped.
        _impl.handlePendingTransaction(activity, paramsJson, callback?.let { cb -> { result: String -> cb.onResult(result) }})
    }

    override fun payWithParams(activity: Activity?, paramsJson: JSONObject?, callback: IBridgeCallback?) {
        _impl.payWithParams(activity, paramsJson, callback?.let { cb -> { result: String -> cb.onResult(result) }})
    }

    override fun queryPendingPurchases(callback: IBridgeCallback?) {
        _impl.queryPendingPurchases(callback?.let { cb -> { result: String -> cb.onResult(result) }})
    }

    override fun queryWithProductIds(productIds: Array<out String?>?, callback: IBridgeCallback?) {
        _impl.queryWithProductIds(productIds, callback?.let { cb -> { result: String -> cb.onResult(result) }})
    }
}
