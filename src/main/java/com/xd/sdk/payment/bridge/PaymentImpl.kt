/*
 * Serves as the Kotlin side of the engine bridge for payments. Each method logs the call, turns
 * bridge input into SDK arguments, calls the matching XDGPayment method and reports the outcome to
 * the optional callback as one JSON string. Each result is a map with a single top-level key: a
 * method-specific key on success, or "error" with code and msg on failure, serialized by
 * GsonUtils. Callbacks may be null, in which case the SDK call still runs but nothing is reported.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity

import androidx.annotation.Keep

import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.XDGPayment
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

import org.json.JSONObject

@Keep
class PaymentImpl: Payment {
    override fun handlePendingTransaction(
            activity: Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?) {
        XDLogger.i("Bridge call handlePendingTransaction: paramsJson: $paramsJson")
        // Without an Activity, XDGPayment is never called and an error result is sent instead;
        // with a null callback the elvis yields Unit and the method returns silently.
        if (activity == null) {
            return callback?.invoke(GsonUtils.obj2Json(
                    mapOf(
                            "error" to mapOf(
                                    "code" to 60020,
                                    "msg" to "activity is null"
                            )
                    )
            )) ?: Unit
        }
        val builder = XDGPaymentParams.newBuilder()
        // A null paramsJson leaves every builder value unset, so build still succeeds with a
        // random game order ID and empty strings. Values of the wrong JSON type, such as a numeric
        // productId, are dropped to null by as?, and the JSON key "extra" feeds setExt.
        paramsJson?.let {
            builder.setGameOrderId(it.opt("gameOrderId") as? String)
                    .setProductId(it.opt("productId") as? String)
                    .setProductName(it.opt("productName") as? String)
                    .setPayAmount(it.optDouble("payAmount"))
                    .setRoleId(it.opt("roleId") as? String)
                    .setServerId(it.opt("serverId") as? String)
                    .setExt(it.opt("extra") as? String)
                    .setPendingPurchaseToken(it.opt("pendingPurchaseToken") as? String)
        }
        // Success data is serialized under "orderInfo" and errors under "error" (code and msg, as
        // above: Gson cannot reflect the fields of a Throwable). The caller tells the two outcomes
        // apart by which key is present.
        XDGPayment.handlePendingPurchase(activity, builder.build(), object : PaymentResultCallback<Any> {
            // data is typed Any, so Gson serializes whatever object the SDK hands back under
            // orderInfo.
            override fun onSuccess(data: Any) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "orderInfo" to data
                                )
                        )
                )
            }

            // Only the code and message are copied, so any other detail on XDGError does not reach
            // the bridge caller.
            override fun onError(xdgError: XDGError) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "error" to mapOf("code" to xdgError.code, "msg" to xdgError.message)
                                )
                        )
                )
            }
        })
    }

    /**
     * Follows the same flow as handlePendingTransaction, but pendingPurchaseToken is never read
     * from the JSON, so the built params always carry an empty token.
     */
    override fun payWithParams(
            activity: Activity?, paramsJson: JSONObject?, callback: ((String) -> Unit)?) {
        XDLogger.i("Bridge call payWithParams: paramsJson: $paramsJson")
        if (activity == null) {
            return callback?.invoke(GsonUtils.obj2Json(
                    mapOf(
                            "error" to mapOf(
                                    "code" to 60020,
                                    "msg" to "activity is null"
                            )
                    )
            )) ?: Unit
        }
        val builder = XDGPaymentParams.newBuilder()
        paramsJson?.let {
            builder.setGameOrderId(it.opt("gameOrderId") as? String)
                    .setProductId(it.opt("productId") as? String)
                    .setProductName(it.opt("productName") as? String)
                    .setPayAmount(it.optDouble("payAmount"))
                    .setRoleId(it.opt("roleId") as? String)
                    .setServerId(it.opt("serverId") as? String)
                    .setExt(it.opt("extra") as? String)
        }
        XDGPayment.payWithParams(activity, builder.build(), object : PaymentResultCallback<XDGOrderInfo?> {
            override fun onSuccess(data: XDGOrderInfo?) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "orderInfo" to data
                                )
                        )
                )
            }

            override fun onError(xdgError: XDGError) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "error" to mapOf("code" to xdgError.code, "msg" to xdgError.message)
                                )
                        )
                )
            }
        })
    }

    /**
     * Takes no input and needs no Activity; on success the SDK's list is sent under
     * "pendingPurchases".
     */
    override fun queryPendingPurchases(
            callback: ((String) -> Unit)?) {
        XDLogger.i("Bridge call queryPendingTransactions")
        XDGPayment.queryPendingPurchase(object : PaymentResultCallback<List<XDGPendingPurchase>?> {
            // A null or empty list is still reported through this success path.
            override fun onSuccess(data: List<XDGPendingPurchase>?) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "pendingPurchases" to data
                                )
                        )
                )
            }

            override fun onError(xdgError: XDGError) {
                callback?.invoke(
                        GsonUtils.obj2Json(
                                mapOf(
                                        "error" to mapOf("code" to xdgError.code, "msg" to xdgError.message)
                                )
                        )
                )
            }
        })
    }

    override fun queryWithProductIds(
            productIds: Array<out String?>?,
            callback: ((String) -> Unit)?
    ) {
        // contentToString renders a null array as the text null rather than throwing.
        XDLogger.i("Bridge call queryWithProductIds: ${productIds.contentToString()}")
        // A null array is passed on as an empty list, and a successful result is sent under
        // "products".
        XDGPayment.queryWithProductIds((productIds?.toList() ?: emptyList()) as List<String>,
                object : PaymentResultCallback<List<XDGProductInfo>?> {
                    override fun onSuccess(data: List<XDGProductInfo>?) {
                        callback?.invoke(
                                GsonUtils.obj2Json(
                                        mapOf(
                                                "products" to data
                                        )
                                )
                        )
                    }

                    override fun onError(xdgError: XDGError) {
                        callback?.invoke(
                                GsonUtils.obj2Json(
                                        mapOf(
                                                "error" to mapOf("code" to xdgError.code, "msg" to xdgError.message)
                                        )
                                )
                        )
                    }
                })
    }
}
