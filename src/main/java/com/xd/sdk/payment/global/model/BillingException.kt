/*
 * Wraps Play Billing response codes in a sealed exception hierarchy so failures can be thrown and
 * matched by type. Each subclass fixes its responseCode to one BillingResponseCode constant and
 * carries the library's debug message. The companion's from functions map a BillingResult or a raw
 * code to the matching subclass.
 */
package com.xd.sdk.payment.global.model

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * The Exception message embeds both fields, e.g. code 3 with msg "x" gives "Billing Error, code=3,
 * msg=x".
 */
sealed class BillingException(
        val responseCode: Int,
        val debugMessage: String
) : Exception("Billing Error, code=$responseCode, msg=$debugMessage") {

    class ItemNotOwned(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_NOT_OWNED, debugMessage)
    class DeveloperError(debugMessage: String = "") : BillingException(BillingResponseCode.DEVELOPER_ERROR, debugMessage)
    class Error(debugMessage: String = "") : BillingException(BillingResponseCode.ERROR, debugMessage)
    class FeatureNotSupported(debugMessage: String = "") : BillingException(BillingResponseCode.FEATURE_NOT_SUPPORTED, debugMessage)
    class ItemAlreadyOwned(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_ALREADY_OWNED, debugMessage)
    class ItemUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.ITEM_UNAVAILABLE, debugMessage)
    class NetworkError(debugMessage: String = "") : BillingException(BillingResponseCode.NETWORK_ERROR, debugMessage)
    class UserCanceled(debugMessage: String = "") : BillingException(BillingResponseCode.USER_CANCELED, debugMessage)
    class BillingUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.BILLING_UNAVAILABLE, debugMessage)
    class ServiceDisconnected(debugMessage: String = "") : BillingException(BillingResponseCode.SERVICE_DISCONNECTED, debugMessage)
    class ServiceUnavailable(debugMessage: String = "") : BillingException(BillingResponseCode.SERVICE_UNAVAILABLE, debugMessage)
    /**
     * Unknown is the only subclass that takes its code as input; from uses it for any code not
     * listed and keeps that code as given.
     */
    class Unknown(code: Int, debugMessage: String = "") : BillingException(code, debugMessage)

    companion object {

        /**
         * Reads the code and debug message from the BillingResult and defers to the Int overload.
         */
        fun from(billingResult: BillingResult): BillingException {
            return from(billingResult.responseCode, billingResult.debugMessage)
        }

        /**
         * Returns and never throws, so callers decide whether to throw. OK is not matched, so
         * passing a success code yields Unknown carrying that code.
         */
        fun from(code: Int, debugMessage: String): BillingException = when (code) {
            BillingResponseCode.ITEM_NOT_OWNED -> ItemNotOwned(debugMessage)
            BillingResponseCode.DEVELOPER_ERROR -> DeveloperError(debugMessage)
            BillingResponseCode.ERROR -> Error(debugMessage)
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> FeatureNotSupported(debugMessage)
            BillingResponseCode.ITEM_ALREADY_OWNED -> ItemAlreadyOwned(debugMessage)
            BillingResponseCode.ITEM_UNAVAILABLE -> ItemUnavailable(debugMessage)
            BillingResponseCode.NETWORK_ERROR -> NetworkError(debugMessage)
            BillingResponseCode.USER_CANCELED -> UserCanceled(debugMessage)
            BillingResponseCode.BILLING_UNAVAILABLE -> BillingUnavailable(debugMessage)
            BillingResponseCode.SERVICE_DISCONNECTED -> ServiceDisconnected(debugMessage)
            BillingResponseCode.SERVICE_UNAVAILABLE -> ServiceUnavailable(debugMessage)
            else -> Unknown(code, debugMessage)
        }
    }
}
