/*
 * Provides shared behavior for platform payment channels: pending-purchase operations are
 * rejected, product lookup goes through PaymentApiManager, and subclasses can build the query
 * parameters for a web payment page. Product lookup runs the request and the mapping to
 * XDGProductInfo on an IO thread, then delivers either the list or the converted network error on
 * the main thread. The web parameters combine order fields from XDGPaymentParams with app config,
 * WeChat availability, the active analytics trace's session id and a timestamped signature. The
 * env value prefers cloud over sandbox, and a region entry is added only when the target country
 * or region is non-empty.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.net.rest.SignHelper
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * BasePayment的子类，实现部分IPaymentFeatures接口
 */
abstract class XDPlatformPayment : BasePayment(), IPaymentFeatures {

    /**
     * Always reports error 60030 and handles nothing; queryPendingPurchases below behaves the same
     * way.
     */
    override fun handlePendingPurchase(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<Any>) {
        XDLogger.w("handlePendingTransaction is unsupported")
        callback.onError(XDGError(60030, "handlePendingTransaction is unsupported"))
    }

    override fun queryPendingPurchases(callback: PaymentResultCallback<in List<XDGPendingPurchase>>) {
        XDLogger.w("NormalPay queryPendingTransactions is unsupported")
        callback.onError(XDGError(60030, "queryPendingTransactions is unsupported"))
    }

    override fun queryWithProductIds(productIds: List<String>, callback: PaymentResultCallback<in List<XDGProductInfo>>) {
        // Null SKU fields become empty strings, so every XDGProductInfo holds non-null text; an
        // empty response list gives an empty list.
        PaymentApiManager.queryGameProductSkuInfoV2(productIds).map { list ->
            list.map {
                XDGProductInfo(
                        it.productSkuCode ?: "",
                        it.displayPrice ?: "",
                        it.productSkuName ?: "",
                        it.desc ?: ""
                )
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                NetworkObserver<List<XDGProductInfo>>() {
            // The network error is converted to an XDGError before it reaches the callback.
            override fun onRequestFailure(networkError: NetworkError) {
                callback.onError(networkError.convert2XDGError())
            }

            override fun onRequestSuccess(data: List<XDGProductInfo>) {
                callback.onSuccess(data)
            }
        })
    }

    /**
     * 生成网页支付URL参数(不包含code)
     */
    protected fun generateWebPaymentParams(activity: Activity, paymentParams: XDGPaymentParams) = mapOf(
            "orderId" to paymentParams.gameOrderId,
            "serverId" to paymentParams.serverId,
            "roleId" to paymentParams.roleId,
            "appId" to XDConfigManager.getInstance().xdConfig?.appId.orEmpty(),
            "lang" to Res.lang,
            "productSkuCode" to paymentParams.productId,
            "extras" to paymentParams.ext,
            "eventSessionId" to PaymentLogger.activeWebTrace?.eventSessionId.orEmpty(),
            "platform" to "Android",
            "sdkVer" to "7.7.0",
            "wxApp" to if (WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0",
            "sign" to run {
                // The time is in seconds, not milliseconds: 12345678 ms becomes "12345". The sign
                // value is the MD5 of productId, roleId, serverId, this timestamp and clientId
                // joined with no separator, followed by a comma and the same timestamp, so both
                // parts come from this one value.
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                "${SignHelper.md5("${paymentParams.productId}${paymentParams.roleId}${paymentParams.serverId}$timestamp${XDConfigManager.getInstance().xdConfig?.clientId}")},$timestamp"

            },
            "env" to if (TapSDKWrapper.isRunInCloud()) "cloud" else if (TapSDKWrapper.isRunInSandbox()) "sandbox" else "local"
    ).let { param ->
        EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() }?.let { region ->
            param + ("region" to region)
        } ?: param
    }

}
