/*
 * Outcome of one purchase update: success with its Purchase, failure with a debug message, or
 * cancel; every case keeps the response code.
 */
package com.xd.sdk.payment.global.model

import com.android.billingclient.api.Purchase

sealed class PurchaseUpdateResult(open val respCode: Int) {
    data class Success(
            override val respCode: Int,
            val purchase: Purchase,
    ) : PurchaseUpdateResult(respCode)

    data class Failed(
            override val respCode: Int,
            val debugMsg: String,
    ) : PurchaseUpdateResult(respCode)

    data class Canceled(
            override val respCode: Int,
    ) : PurchaseUpdateResult(respCode)
}
