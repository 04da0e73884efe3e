/*
 * Queries product details from BillingRepository for a list of product IDs and reports the mapped
 * list or an XDGError through a PaymentResultCallback. Products that could not be fetched are
 * logged but left out of the result.
 */
package com.xd.sdk.payment.global.domain.processor

import com.android.billingclient.api.QueryProductDetailsResult
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.global.data.mapper.BillingMapper
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.observers.DisposableSingleObserver

/**
 * Queries Google product details for the given product IDs and transforms the response
 * into [GoogleProductDetails] for the payment callback.
 */
class QueryProductDetailsProcessor(
    private val billingRepository: BillingRepository
) {
    fun process(
        productIds: List<String>?,
        productType: String,
        callback: PaymentResultCallback<in List<GoogleProductDetails>>
    ) {
        // A null or empty list is rejected synchronously, before any billing query is made.
        if (productIds.isNullOrEmpty()) {
            callback.onError(XDGError(60020, "productIds is null or empty"))
            return
        }

        billingRepository.queryProductDetailsAsync(productIds, productType)
            .ioToMain()
            .subscribeWith(object : DisposableSingleObserver<QueryProductDetailsResult>() {
                override fun onSuccess(result: QueryProductDetailsResult) {
                    // Only a warning is logged for each unfetched product, so the callback can get
                    // fewer items than were requested.
                    result.unfetchedProductList.forEach { unfetched ->
                        XDLogger.w("queryProductDetails unfetched: productId=${unfetched.productId}, statusCode=${unfetched.statusCode}")
                    }
                    // The success callback receives only the fetched products, after BillingMapper
                    // converts them.
                    callback.onSuccess(BillingMapper.toGoogleProductDetailsList(result.productDetailsList))
                }

                override fun onError(throwable: Throwable) {
                    XDLogger.e("queryProductDetails error: ${throwable.message}")
                    // The throwable's message becomes the error text, with a fixed text used when
                    // the message is null.
                    callback.onError(XDGError(60001, throwable.message ?: "queryProductDetails error"))
                }
            })
    }
}
