/*
 * Runs the native mainland payment flow as a chain of asynchronous steps, each of which calls the
 * next from its success handler. The chain goes: validate the params, query the product SKU, check
 * the compliance price limit, then run a channel pre-check. After that it opens an optional H5
 * page, and finally shows a checkout dialog or hands off to web payment. One PaymentLogTrace is
 * created at the start and passed through every step, so all request, failure and completion logs
 * share it. Every exit funnels into the caller's PaymentResultCallback, mostly through
 * notifyPaymentResult, so exactly one outcome is reported per attempt.
 */
package com.xd.sdk.payment.impl

import android.app.Activity

import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.sdk.common.entities.ADsPurchaseBean
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckExtraParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckUrlParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.ui.checkout.CheckoutDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult as LegacyPaymentResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

class CNPaymentFeatures : XDPlatformPayment() {
    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // A validation failure goes straight to the callback without creating a trace, so nothing
        // is logged for requests rejected here.
        when (val validatedParams = validatePayment(activity, paymentParams)) {
            is XDResult.Failure -> callback.onError(validatedParams.error)
            is XDResult.Success -> {
                validatedParams.data
                // The trace is keyed by productId and must be created before any network step,
                // because every later log and result call needs it.
                val trace = PaymentLogTrace.nativePay(paymentParams.productId)
                PaymentLogger.logPaymentRequest(trace)
                startPaymentFlow(activity, paymentParams, trace, callback)
            }
        }
    }

    private fun startPaymentFlow(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        fetchProductSkuInfo(activity, paymentParams, paymentLogTrace, callback)
    }

    /**
     * Only the first SKU in the response is used, even though the query takes a list; an empty
     * list is reported as error 60001.
     */
    private fun fetchProductSkuInfo(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // The loading indicator shown here is dismissed in both network branches before the next
        // step runs, so checkPaymentLimit starts with no loading shown.
        activity.showLoading()
        TDSGlobalPaymentComponent.getInstance()
            .queryGameProductSkuInfo(
                listOf(paymentParams.productId),
                EnvHelper.getTargetCountryOrRegion(),
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(
                    object : OnNetReqResultListener<List<ProductSkuInfo>> {
                        override fun onFailure(
                            code: Int,
                            xdgError: XDGError,
                        ) {
                            LoadingManager.dismissLoading()
                            notifyPaymentResult(callback, paymentLogTrace, e = xdgError)
                        }

                        override fun onSuccess(t: List<ProductSkuInfo>) {
                            LoadingManager.dismissLoading()
                            val productSkuInfo = t.firstOrNull()
                            if (productSkuInfo == null) {
                                notifyPaymentResult(
                                    callback = callback,
                                    paymentLogTrace = paymentLogTrace,
                                    e = XDGError(60001, "query product sku info result is null or empty."),
                                )
                            } else {
                                checkPaymentLimit(
                                    activity,
                                    paymentParams,
                                    productSkuInfo,
                                    paymentLogTrace,
                                    callback,
                                )
                            }
                        }
                    },
                ),
            )
    }

    /**
     * The price check gates the rest of the flow: true continues to the channel pre-check, false
     * fails with 63003, and an errored check fails with 60001.
     */
    private fun checkPaymentLimit(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // A price that cannot be converted yields 0, and a zero price skips the compliance check
        // entirely rather than blocking the payment; for example, salePrice "abc" gives 0 and goes
        // straight to the pre-check.
        val priceFen = resolvePriceFen(productSkuInfo.salePrice)
        if (priceFen <= 0) {
            // 解析失败或 price 异常时跳过合规校验（防御性兜底，不影响正常支付）
            performChannelPreCheck(activity, paymentParams, productSkuInfo, paymentLogTrace, callback)
            return
        }

        // The limit is checked against the price in fen, so a salePrice of "6.00" is checked as
        // 600.
        TapComplianceHelper.checkPaymentEnable(activity, priceFen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : DisposableSingleObserver<Boolean>() {
                    override fun onSuccess(t: Boolean) {
                        if (t) {
                            XDLogger.i("check payment enable: allowed")
                            performChannelPreCheck(
                                activity,
                                paymentParams,
                                productSkuInfo,
                                paymentLogTrace,
                                callback,
                            )
                        } else {
                            XDLogger.i("unexpected result false, checkPaymentLimit failed")
                            notifyPaymentResult(
                                callback,
                                paymentLogTrace,
                                e = XDGError(63003, "Payment failed: price exceed"),
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        XDLogger.e("checkPaymentLimit failed: ${e.message}")
                        notifyPaymentResult(
                            callback,
                            paymentLogTrace,
                            e = XDGError(60001, "Payment failed: price exceed"),
                        )
                    }
                },
            )
    }

    /**
     * Failure of the pre-check request never fails the payment: both a network error and an empty
     * URL fall through to continueNormalPayment, and only a non-empty URL diverts to the H5 page.
     */
    private fun performChannelPreCheck(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // Loading is shown again for this second request and dismissed at the top of both
        // handlers, before any dialog or web page opens over it.
        activity.showLoading()

        val params = createChannelPreCheckParams(activity, paymentParams, productSkuInfo, paymentLogTrace)
        PaymentApiManager
            .channelPreCheck(params, paymentLogTrace)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<ChannelPreCheckConfig>() {
                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    // 接口异常时降级直接拉起支付，不阻断主流程
                    continueNormalPayment(activity, paymentParams, productSkuInfo, paymentLogTrace, callback)
                }

                override fun onSuccess(config: ChannelPreCheckConfig) {
                    LoadingManager.dismissLoading()
                    val url = config.url
                    if (!url.isNullOrEmpty()) {
                        openChannelPreCheckWeb(activity, url, paymentParams, productSkuInfo, paymentLogTrace, callback)
                    } else {
                        // 后台未配置 URL 时直接拉起支付
                        continueNormalPayment(activity, paymentParams, productSkuInfo, paymentLogTrace, callback)
                    }
                }
            })
    }

    /**
     * This is the shared final step, reached from the pre-check error, from an empty pre-check URL
     * and from the H5 continuePay result.
     */
    private fun continueNormalPayment(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // In the sandbox or cloud environment the native checkout is replaced by web payment for
        // the same params and callback.
        if (isRunInSandboxOrCloud()) {
            PaymentLogger.fallbackToWebPay(paymentLogTrace)
            // The trace is registered as the active web trace before delegating, so the web flow's
            // logs continue under the same session rather than starting a new one.
            PaymentLogger.activeWebTrace = paymentLogTrace
            val webPaymentFeatures = CNWebPaymentFeatures()
            webPaymentFeatures.payWithParams(activity, paymentParams, callback)
        } else {
            showCheckoutDialog(activity, paymentParams, productSkuInfo, paymentLogTrace, callback)
        }
    }

    /**
     * 构建渠道预校验请求参数
     *
     * @param activity 当前页面
     * @param paymentParams 支付请求参数
     * @param productSkuInfo 商品 sku 信息，用于计算支付金额
     * @param paymentLogTrace 日志追踪
     * @return 渠道预校验网络请求入参
     */
    private fun createChannelPreCheckParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
    ): ChannelPreCheckParams {
        // A missing config sends an empty appId rather than aborting the request.
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.appId ?: ""
        // An empty region string is sent as null instead of "".
        val region = EnvHelper.getTargetCountryOrRegion().takeIf { !it.isNullOrEmpty() }
        val urlParams =
            ChannelPreCheckUrlParams(
                orderId = paymentParams.gameOrderId,
                extras = paymentParams.ext,
                region = region,
                appId = appId,
                lang = Res.lang,
                eventSessionId = paymentLogTrace.eventSessionId,
                sdkVer = "7.7.0",
                platform = "Android",
                wxApp = if (WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0",
                redirectUri = "",
                // Only a sandbox or cloud run declares the sandbox payment environment.
                env = if (isRunInSandboxOrCloud()) "pt_sandbox_pay" else "",
            )
        // This uses the same fen conversion as the limit check, so the server sees 0 when
        // salePrice is null or unparsable.
        val priceFen = resolvePriceFen(productSkuInfo.salePrice).toLong()
        val extrasParams =
            ChannelPreCheckExtraParams(
                productId = paymentParams.productId,
                price = priceFen,
            )
        return ChannelPreCheckParams(
            channelType = 25,
            productSkuCode = paymentParams.productId,
            roleId = paymentParams.roleId,
            serverId = paymentParams.serverId,
            urlParams = urlParams,
            extra = extrasParams,
        )
    }

    /**
     * 打开渠道预校验 Web 页面
     *
     * 通过 `openWebPage` 展示 Web 页面，并根据 H5 回调结果决定后续支付流程
     *
     * @param activity 当前 Activity
     * @param url 渠道预校验 Web 页面 URL
     * @param paymentParams 支付请求参数
     * @param productSkuInfo 商品 sku 信息
     * @param paymentLogTrace 日志追踪
     * @param callback 支付结果回调
     */
    private fun openChannelPreCheckWeb(
        activity: Activity,
        url: String,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        val webParams =
            WebParams.newBuilder().activity(activity)
                .url(url)
                .build()
        // The result order info is built from the caller's params before the page opens, so an H5
        // success reports the game's own order fields rather than anything the page returns.
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        // The result code passed to this callback is not read; only the extra map decides the
        // outcome.
        WebRequest.openWebPage(webParams) { code, extraMap ->
            val isContinuePay = extraMap?.get("continuePay") == true
            val isSuccess = extraMap?.get("state") == "success"
            // continuePay is checked before state, so a map carrying both continuePay true and
            // state "success" continues to normal payment. continuePay must be the Boolean true,
            // not the string "true". A null map, or any other state, is reported as user cancel
            // 60010.
            when {
                isContinuePay -> {
                    continueNormalPayment(activity, paymentParams, productSkuInfo, paymentLogTrace, callback)
                }
                isSuccess -> {
                    XDLogger.i("on channel pre-check pay success")
                    notifyPaymentResult(callback, paymentLogTrace, info = resultOrderInfo)
                }
                else -> {
                    XDLogger.i("on channel pre-check pay cancel.")
                    notifyPaymentResult(
                        callback,
                        paymentLogTrace,
                        e = XDGError(60010, "用户取消"),
                    )
                }
            }
        }
    }

    /**
     * The checkout dialog owns the rest of the native payment, and its outcome reaches the caller
     * only through the callback built by buildLegacyCallback.
     */
    private fun showCheckoutDialog(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        val checkoutDialog =
            CheckoutDialog.newInstance(
                buildPayDetailsParams(paymentParams),
                productSkuInfo,
                paymentLogTrace,
                buildLegacyCallback(activity, paymentParams, paymentLogTrace, callback, resultOrderInfo),
            )
        checkoutDialog.show(
            activity.fragmentManager,
            "CheckoutDialog",
        )
    }

    /**
     * The returned callback has two layers. onPaymentCallback maps the legacy result onto the
     * caller's callback, and the inner callback handles completion logging, ad purchase logging
     * and the result screen.
     */
    private fun buildLegacyCallback(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        paymentLogTrace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
        resultOrderInfo: XDGOrderInfo,
    ): LegacyPaymentCallback<Any> {
        return object : LegacyPaymentCallback<Any>() {
            override fun onPaymentCallback(
                result: LegacyPaymentResult?,
                obj: Any?,
            ) {
                // A null result is reported as an unknown error.
                if (result == null) {
                    notifyPaymentResult(callback, paymentLogTrace, e = XDGError.unknownError())
                    return
                }
                // Code 60000 is treated as success. Success calls callback.onSuccess directly
                // instead of going through notifyPaymentResult; the paymentComplete log for this
                // path comes from the inner callback below.
                if (result.code == 60000) {
                    callback.onSuccess(resultOrderInfo)
                } else {
                    notifyPaymentResult(
                        callback,
                        paymentLogTrace,
                        e = XDGError(result.code, result.debugMessage),
                    )
                }
            }
        }.apply {
            // The legacy order info is filled in here from the caller's params when the callback
            // is built, before the dialog is shown.
            fillOrderInfo(buildLegacyOrderInfo(paymentParams))
            // Any non-60000 code skips the completion and ad logging here, but the purchase result
            // screen is shown for every result.
            setInnerCallBack { result, obj ->
                if (result.code == 60000) {
                    PaymentLogger.paymentComplete(paymentLogTrace)
                    logAdsPurchase(obj)
                }
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(
                    activity,
                    result,
                    obj,
                    paymentLogTrace,
                )
            }
        }
    }

    /**
     * Data that is not an ADPurchaseEventParamsBean is ignored silently. Any exception from
     * building or sending the event is caught and logged as a warning, so ad tracking can never
     * break the payment result.
     */
    private fun logAdsPurchase(data: Any?) {
        val adPurchaseEventParamsBean = data as? ADPurchaseEventParamsBean ?: return
        runCatching {
            // Revenue is passed three ways: truncated to Int, as is, and scaled by 100. For
            // example, revenue 6.48 gives 6, 6.48 and 648.0. A null quantity is sent as 0.
            ADsSdkHelper.logPurchaseEvent(
                ADsPurchaseBean(
                    "",
                    adPurchaseEventParamsBean.productName,
                    adPurchaseEventParamsBean.productID,
                    adPurchaseEventParamsBean.quantity?.toInt() ?: 0,
                    adPurchaseEventParamsBean.paymentChannel,
                    adPurchaseEventParamsBean.currency,
                    true,
                    adPurchaseEventParamsBean.revenue.toInt(),
                    adPurchaseEventParamsBean.revenue,
                    BigDecimal.valueOf(adPurchaseEventParamsBean.revenue).movePointRight(2).toDouble(),
                ),
            )
        }.onFailure {
            XDLogger.w("ADsSdkHelper logPurchaseEvent error: ${it.message}")
        }
    }

    private fun buildLegacyOrderInfo(paymentParams: XDGPaymentParams): LegacyOrderInfo =
        LegacyOrderInfo(
            "",
            paymentParams.productId,
            paymentParams.roleId,
            paymentParams.serverId,
            paymentParams.ext,
            0,
            0,
            paymentParams.gameOrderId,
            false,
        )

    private fun buildPayDetailsParams(paymentParams: XDGPaymentParams): PayDetailsParams =
        PayDetailsParams.newBuilder()
            .setGameOrderId(paymentParams.gameOrderId)
            .setProductId(paymentParams.productId)
            .setRoleId(paymentParams.roleId)
            .setServerId(paymentParams.serverId)
            .setExt(paymentParams.ext)
            .build()

    private fun buildResultOrderInfo(paymentParams: XDGPaymentParams): XDGOrderInfo =
        XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext,
        )

    /**
     * info takes precedence over e. When both are null, the failure is reported as
     * XDGError.unknownError(), so a call always produces exactly one success or error. The trace
     * is logged before the callback fires.
     */
    private fun notifyPaymentResult(
        callback: PaymentResultCallback<in XDGOrderInfo>,
        paymentLogTrace: PaymentLogTrace,
        info: XDGOrderInfo? = null,
        e: XDGError? = null,
    ) {
        if (info != null) {
            PaymentLogger.paymentComplete(paymentLogTrace)
            callback.onSuccess(info)
        } else {
            val error = e ?: XDGError.unknownError()
            PaymentLogger.paymentFailed(paymentLogTrace, error.code.toString(), error.message)
            callback.onError(error)
        }
    }

    /**
     * True when either the sandbox or the cloud environment is reported by the TapTap wrapper.
     */
    private fun isRunInSandboxOrCloud(): Boolean = TapSDKWrapper.isRunInSandbox() || TapSDKWrapper.isRunInCloud()

    /**
     * Converts a price string in yuan to an Int in fen. A null price is treated as "0", and any
     * parse exception gives 0. The fractional fen part is truncated by toInt, so "6.005" gives
     * 600. A value too large for Int keeps only its low-order 32 bits, which can come out zero or
     * negative, and the limit check then treats it like a failed conversion.
     */
    private fun resolvePriceFen(salePrice: String?): Int =
        runCatching {
            java.math.BigDecimal(salePrice ?: "0")
                .multiply(java.math.BigDecimal.valueOf(100L))
                .toInt()
        }.getOrDefault(0)
}
