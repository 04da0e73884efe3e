/*
 * Implements the payment repository by passing each request's params and log trace to
 * PaymentApiManager and returning the resulting Single unchanged. The three operations are
 * checking the Google third-party status, creating an internal order and uploading a payment
 * certificate. The class holds no state and adds no caching, retry or error mapping, so callers
 * see the API manager's success and error signals directly.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.utils.PaymentApiManager
import io.reactivex.Single

class PaymentRepositoryImpl : PaymentRepository {

    override fun checkGoogleThirdPartyStatus(
        params: CheckGoogleThirdPartyParams,
        trace: PaymentLogTrace,
    ): Single<GoogleThirdPartyConfig> =
        PaymentApiManager.checkGoogleThirdPartyStatus(params, trace)


    override fun createInternalOrder(
        params: CheckPayParams,
        trace: PaymentLogTrace,
    ): Single<CheckPayResult> =
        PaymentApiManager.createInternalOrder(params, trace)

    override fun uploadPayCertificate(
        params: UploadCertificateParams,
        trace: PaymentLogTrace,
    ): Single<SubmitOrderResult> =
        PaymentApiManager.uploadPayCertificate(params, trace)
}
