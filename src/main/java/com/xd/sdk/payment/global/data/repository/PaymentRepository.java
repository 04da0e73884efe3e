/*
 * Defines the payment flow's server calls as RxJava Singles, each emitting one result or one
 * error. Every call takes its request parameters plus a PaymentLogTrace, and the calls cover
 * creating an internal order, uploading a pay certificate and checking Google third-party status.
 */
package com.xd.sdk.payment.global.data.repository;

import com.xd.sdk.payment.analytics.PaymentLogTrace;
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams;
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig;
import com.xd.sdk.payment.entities.CheckPayParams;
import com.xd.sdk.payment.entities.CheckPayResult;
import com.xd.sdk.payment.entities.SubmitOrderResult;
import com.xd.sdk.payment.entities.UploadCertificateParams;

import io.reactivex.Single;

public interface PaymentRepository {

    /**
     * 创建内部订单
     */
    Single<CheckPayResult> createInternalOrder(CheckPayParams params, PaymentLogTrace paymentLogTrace);

    /**
     * 提交支付凭证
     */
    Single<SubmitOrderResult> uploadPayCertificate(UploadCertificateParams params, PaymentLogTrace paymentLogTrace);

    Single<GoogleThirdPartyConfig> checkGoogleThirdPartyStatus(CheckGoogleThirdPartyParams params, PaymentLogTrace paymentLogTrace);
}
