/*
 * Opens a web payment page and turns the data it returns into one ThirdPartyResult emitted by a
 * Single. The page is opened only when the Single is subscribed. The result says whether payment
 * finished on the web, was abandoned, or should fall back to billing with the given product
 * details.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single

class ThirdPartyPaymentProcessor {

    fun process(
        activity: Activity,
        url: String,
        productDetails: ProductDetails
    ): Single<ThirdPartyResult> {
        return Single.create { emitter ->
            XDLogger.i("ThirdPartyPayment: open web url=$url")
            val params = WebParams.newBuilder()
                .activity(activity)
                .url(url)
                .build()
            WebRequest.openWebPage(params) { _, dataMap ->
                if (emitter.isDisposed) return@openWebPage
                // continuePay is checked before state, so a map that carries both yields
                // ContinueWithBilling, and a null map or any other values count as a cancel.
                val result: ThirdPartyResult = when {
                    dataMap?.get("continuePay") == true -> {
                        XDLogger.i("ThirdPartyPayment: user continue with Google Pay")
                        ThirdPartyResult.ContinueWithBilling(productDetails)
                    }

                    dataMap?.get("state") == "success" -> {
                        XDLogger.i("ThirdPartyPayment: pay success in web")
                        ThirdPartyResult.PaymentSuccess
                    }

                    else -> {
                        XDLogger.i("ThirdPartyPayment: user cancel or close")
                        ThirdPartyResult.UserCanceled
                    }
                }
                emitter.onSuccess(result)
            }
        }
    }
}
