package com.xd.sdk.payment.bridge

import android.app.Activity

import org.json.JSONObject

/**
 * The payment calls of the engine bridge; each answers once with a JSON string.
 */
interface Payment {
    fun handlePendingTransaction(activity: Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?)

    fun payWithParams(activity: Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?)

    fun queryPendingPurchases(callback: ((String) -> Unit)?)

    fun queryWithProductIds(productIds: Array<out String?>?, callback: ((String) -> Unit)?)
}
