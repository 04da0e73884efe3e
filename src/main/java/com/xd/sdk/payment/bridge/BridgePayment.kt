package com.xd.sdk.payment.bridge

import android.app.Activity
import androidx.annotation.Keep
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

/**
 * The payment operations callable through the bridge service "XDGBridgePayment", each under its
 * BridgeMethod name; every answer is one JSON string to the callback.
 */
@Keep
@BridgeService("XDGBridgePayment")
interface BridgePayment : IBridgeService {
    @BridgeMethod("handlePendingTransaction")
    fun handlePendingTransaction(activity: Activity?, paramsJson: JSONObject?, callback: IBridgeCallback?)

    @BridgeMethod("payWithParams")
    fun payWithParams(activity: Activity?, paramsJson: JSONObject?, callback: IBridgeCallback?)

    @BridgeMethod("queryPendingPurchases")
    fun queryPendingPurchases(callback: IBridgeCallback?)

    @BridgeMethod("queryWithProductIds")
    fun queryWithProductIds(productIds: Array<out String?>?, callback: IBridgeCallback?)
}
