/*
 * Wraps the payment network service in Rx streams that log each payment step to PaymentLogger
 * under an optional trace. Most calls log a start event when the stream is built. They then attach
 * doOnSuccess or doOnNext and doOnError hooks, so the outcome is logged as a side effect while the
 * original value or error still reaches the subscriber. Order creation also copies the returned
 * trade number into the trace, so later events on that trace carry it. The service is created on
 * first use and shared by every call.
 */
package com.xd.sdk.payment.utils

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.net.Api
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.service.PaymentApi
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

/**
 * 支付API管理类.
 */
object PaymentApiManager {

    /**
     * Built lazily under a lock, so the first caller on any thread creates the service and later
     * calls reuse it.
     */
    private val paymentApi: PaymentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(PaymentApi::class.java)
    }

    @JvmStatic
    fun channelPreCheck(
        params: ChannelPreCheckParams,
        trace: PaymentLogTrace?
    ): Single<ChannelPreCheckConfig> {
        // The start event is logged when the Single is built, not when it is subscribed to, so it
        // fires even if nobody subscribes.
        PaymentLogger.channelPreCheck(trace)
        return paymentApi.channelPreCheck(params)
            .doOnSuccess {
                // A response without a url is logged as a failure but is still emitted as success,
                // so callers must check url themselves.
                if (it.url.isNullOrEmpty()) {
                    PaymentLogger.channelPreCheckFailed(trace, "url is null or empty.")
                } else {
                    PaymentLogger.openChannelPreCheckWeb(trace)
                }
            }.doOnError {
                PaymentLogger.channelPreCheckFailed(trace, it.message)
            }
    }

    @JvmStatic
    fun checkGoogleThirdPartyStatus(
        params: CheckGoogleThirdPartyParams,
        trace: PaymentLogTrace?
    ): Single<GoogleThirdPartyConfig> {
        PaymentLogger.checkThird(trace)
        return paymentApi.checkGoogleThirdPartyStatus(params)
            .doOnSuccess {
                // Uses the same rule as channelPreCheck: an empty url logs checkThirdFailed, but
                // the value is still passed on.
                if (it.url.isNullOrEmpty()) {
                    PaymentLogger.checkThirdFailed(trace, "url is null or empty.")
                } else {
                    PaymentLogger.openWeb(trace)
                }
            }.doOnError {
                PaymentLogger.checkThirdFailed(trace, it.message)
            }
    }

    @JvmStatic
    fun createInternalOrder(
        params: CheckPayParams,
        trace: PaymentLogTrace?
    ): Single<CheckPayResult> {
        PaymentLogger.createOrder(trace)
        return paymentApi.createInternalOrder(params)
            .doOnSuccess {
                // The trade number goes into the trace before the success check, so failure events
                // also carry it when the server returned one.
                if (it != null) {
                    trace?.tradeNo = it.tradeNo
                }
                if (isInternalOrderSuccess(it)) {
                    PaymentLogger.orderCreateSuccess(trace)
                } else {
                    PaymentLogger.orderCreateFailed(
                        trace,
                        "-1",
                        getInternalOrderFailureReason(it)
                    )
                }
            }.doOnError {
                XDLogger.e("createInternalOrder error: $it")
                var errorCode = "-1"
                // An XDGError supplies its own code and debug message; any other error is logged
                // with code "-1" and its message. For example, an XDGError with code 400 is logged
                // as "400".
                val pair: Pair<String, String?> = if (it is XDGError) {
                    errorCode = "${it.code}"
                    errorCode to it.detailDebugMsg
                } else {
                    errorCode to it.message
                }
                PaymentLogger.orderCreateFailed(trace, pair.first, pair.second)
            }
    }

    /**
     * Picks the message by the same region rule as isInternalOrderSuccess, so the text names the
     * field that check found empty.
     */
    private fun getInternalOrderFailureReason(checkPayResult: CheckPayResult?): String {
        return when {
            checkPayResult == null -> {
                "create internal order, checkPayResult is null"
            }
            XDConfigManager.getInstance().isRegionTypeCN -> {
                "create internal order, payUrl is null or empty"
            }
            else -> {
                "create internal order, tradeNo is null or empty"
            }
        }
    }

    /**
     * A null result always fails. In the CN region the order also needs a non-empty payUrl;
     * elsewhere it needs a non-empty tradeNo. For example, a non-CN result with tradeNo "T1" and
     * no payUrl succeeds.
     */
    private fun isInternalOrderSuccess(checkPayResult: CheckPayResult?): Boolean {
        return when {
            checkPayResult == null -> {
                false
            }
            XDConfigManager.getInstance().isRegionTypeCN -> {
                !checkPayResult.payUrl.isNullOrEmpty()
            }
            else -> {
                !checkPayResult.tradeNo.isNullOrEmpty()
            }
        }
    }

    @JvmStatic
    fun createOrder(
        params: ScanQRCodeCheckPayParams,
        trace: PaymentLogTrace?
    ): Observable<Response<CheckPayResult>> {
        PaymentLogger.createOrder(trace)
        // The Retrofit Response is kept so callers can see the HTTP status. Non-2xx responses
        // arrive here as values, are logged as failures and are still emitted.
        return paymentApi.createScanQRCodeOrder(params).toObservable().doOnNext {
            val result = it.body()
            // Success needs a 2xx status, a body and a non-empty payUrl, whatever the region. A
            // missing tradeNo is stored as an empty string.
            if (it.isSuccessful && result != null && !result.payUrl.isNullOrEmpty()) {
                trace?.tradeNo = result.tradeNo ?: ""
                PaymentLogger.orderCreateSuccess(trace)
            } else {
                PaymentLogger.orderCreateFailed(
                    trace,
                    "-1",
                    "error create internal order, payUrl is null or empty"
                )
            }
        }.doOnError {
            XDLogger.e("createOrder error: $it")
            var errorCode = "-1"
            val pair: Pair<String, String?> = if (it is XDGError) {
                errorCode = "${it.code}"
                errorCode to it.detailDebugMsg
            } else {
                errorCode to it.message
            }
            PaymentLogger.orderCreateFailed(trace, pair.first, pair.second)
        }
    }

    /**
     * 查询商品详情信息.
     *
     * @param gameProductIds 商品ID列表.
     */
    @JvmStatic
    fun queryGameProductSkuInfo(
        gameProductIds: List<String>?,
        googlePlayAccountId: String?
    ): Observable<List<ProductSkuInfo>> {
        val productIds = gameProductIds.toQueryString()
        // Unlike the V2 call, this one also sends the Play account id and turns the result into an
        // Observable.
        return paymentApi.queryGameProductSkuInfo(
            productIds,
            googlePlayAccountId
        ).toObservable()
    }

    /**
     * 查询商品详细信息.
     */
    @JvmStatic
    fun queryGameProductSkuInfoV2(gameProductIds: List<String>?): Single<List<ProductSkuInfo>> {
        val productIds = gameProductIds.toQueryString()
        return paymentApi.queryGameProductSkuInfoV2(productIds)
    }

    /**
     * 查询订单状态.
     *
     * @param tradeNo 平台订单号.
     */
    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        // A missing config or appId is sent as an empty string rather than failing locally.
        return paymentApi.queryScanQRCodeOrderStatus(
            XDConfigManager.getInstance().xdConfig?.appId ?: "",
            tradeNo
        ).toObservable()
    }

    /**
     * 查询补单列表.
     */
    @JvmStatic
    fun queryRepayOrders(): Single<RepayOrdersResponse> {
        val userId: String? = GlobalUserStore.INSTANCE.getCurrentXDUser()?.id
        // With no logged-in user or an empty id, no request is sent; the Single fails at once with
        // XDGError 60001.
        if (userId.isNullOrEmpty()) {
            return Single.error(XDGError(60001, "please login first"))
        }
        return paymentApi.fetchRepayOrders(userId)
    }

    private fun List<String>?.toQueryString(): String {
        // A null or empty list becomes an empty string; otherwise the ids are comma-joined, so
        // ["a", "b"] gives "a,b".
        if (this == null || this.isEmpty()) {
            return ""
        }
        return this.joinToString(",")
    }

    /**
     * 上传支付凭证.
     */
    @JvmStatic
    fun uploadPayCertificate(
        params: UploadCertificateParams,
        trace: PaymentLogTrace?
    ): Single<SubmitOrderResult> {
        // Logs the start event at once, with the product, trade and bank trade numbers that every
        // outcome event repeats.
        PaymentLogger.uploadPurchaseToken(
            trace,
            params.productId,
            params.tradeNo,
            params.bankTradeNo
        )
        return paymentApi.uploadPayCertificate(params)
            .doOnSuccess {
                // A response with isSuccess false is logged as a failure with code "-1", but it
                // still reaches the subscriber as success.
                if (it.isSuccess) {
                    PaymentLogger.uploadPurchaseTokenSuccess(
                        trace,
                        params.productId,
                        params.tradeNo,
                        params.bankTradeNo
                    )
                } else {
                    PaymentLogger.uploadPurchaseTokenFailed(
                        trace,
                        params.productId,
                        params.tradeNo,
                        params.bankTradeNo,
                        "-1",
                        "submitOrderResult isSuccess false"
                    )
                }
            }.doOnError {
                XDLogger.e("uploadPayCertificate error: $it")
                var errorCode = "-1"
                val pair: Pair<String, String?> = if (it is XDGError) {
                    errorCode = "${it.code}"
                    errorCode to it.detailDebugMsg
                } else {
                    // Unlike the order calls, this one replaces a null message with "unknown
                    // error". An XDGError's debug message is passed on as it is.
                    errorCode to (it.message ?: "unknown error")
                }

                PaymentLogger.uploadPurchaseTokenFailed(
                    trace,
                    params.productId,
                    params.tradeNo,
                    params.bankTradeNo,
                    pair.first,
                    pair.second
                )
            }
    }
}
