/*
 * Carries the analytics context of one payment attempt: a session id, product id, platform, type
 * and channel, plus trade numbers set later, and can travel in a Parcel. The companion factories
 * preset platform, type and channel per flow. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.xd.sdk.payment.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class PaymentLogTrace(
    val eventSessionId: String = UUID.randomUUID().toString(),
    val productId: String,
    var paymentPlatform: String,
    var paymentType: String,
    var paymentChannel: String,
) : Parcelable {

    /**
     * Volatile so a value set on one thread is seen by readers on others; it starts empty and is
     * only set after construction.
     */
    @Volatile
    var tradeNo: String = ""

    @Volatile
    var bankTradeNo: String = ""

    /**
     * A null read falls back to a fresh UUID for the session id and to an empty string for the
     * other fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: UUID.randomUUID().toString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
        // The trade numbers are read after the five constructor fields, matching their place at
        // the end of writeToParcel; reordering either side would shift every field.
        tradeNo = parcel.readString() ?: ""
        bankTradeNo = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventSessionId)
        dest.writeString(productId)
        dest.writeString(paymentPlatform)
        dest.writeString(paymentType)
        dest.writeString(paymentChannel)
        dest.writeString(tradeNo)
        dest.writeString(bankTradeNo)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentLogTrace> = object : Parcelable.Creator<PaymentLogTrace> {
            override fun createFromParcel(parcel: Parcel): PaymentLogTrace = PaymentLogTrace(parcel)
            override fun newArray(size: Int): Array<PaymentLogTrace?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun google(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun nativePay(productId: String): PaymentLogTrace {
            // NativePay and Web traces leave type and channel empty; those fields are var, so they
            // can be filled in later.
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "NativePay",
                paymentType = "",
                paymentChannel = ""
            )
        }

        @JvmStatic
        fun web(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Web",
                paymentType = "",
                paymentChannel = ""
            )
        }

        /**
         * The pending, repay, restore and unexpected variants differ from google only in the
         * paymentType suffix.
         */
        @JvmStatic
        fun googlePending(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_pending",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleRepay(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_repay",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleRestore(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_restore",
                paymentChannel = "Google"
            )
        }

        @JvmStatic
        fun googleUnexpected(productId: String): PaymentLogTrace {
            return PaymentLogTrace(
                productId = productId,
                paymentPlatform = "Google",
                paymentType = "Google_unexpected",
                paymentChannel = "Google"
            )
        }
    }
}
