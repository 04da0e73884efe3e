/*
 * Public payment entry points. Each of the four calls first drops the request when
 * CheckClickHelper flags it, then reports a not-init error if XDGCommon is not initialized. After
 * that it asks PaymentFeatureFactory for the implementation and forwards the arguments and
 * callback to it, or passes the factory's error to callback.onError. The factory is asked afresh
 * on every call.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.intl.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

/**
 * 支付模块公开接口
 */
object XDGPayment {
    /**
     * 查询未结算订单
     *
     * @param callback 查询未结算订单结果
     */
    @JvmStatic
    fun queryPendingPurchase(
        callback: PaymentResultCallback<List<XDGPendingPurchase>?>
    ) {
        // When this check returns true, the method returns without invoking the callback, so the
        // caller gets no result at all for that call.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val featuresResult = PaymentFeatureFactory.create()
        if (featuresResult is XDResult.Success) {
            // On success the callback is handed to the implementation, which is then responsible
            // for answering it.
            featuresResult.data.queryPendingPurchases(callback)
        }
        if (featuresResult is XDResult.Failure) {
            callback.onError(featuresResult.error)
        }
    }

    /**
     * 查询商品列表
     *
     * @param productIds 商品ID列表
     * @param callback 查询商品列表结果
     */
    @JvmStatic
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<List<XDGProductInfo>?>
    ) {
        // The product ids are passed on unchanged; this layer does no check for empty or duplicate
        // ids.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val featuresResult = PaymentFeatureFactory.create()
        if (featuresResult is XDResult.Success) {
            featuresResult.data.queryWithProductIds(productIds, callback)
        }
        if (featuresResult is XDResult.Failure) {
            callback.onError(featuresResult.error)
        }
    }

    /**
     * 支付
     *
     * @param activity 支付的Activity上下文
     * @param paymentParams [XDGPaymentParams] 对象
     * @param callback 支付结果
     */
    @JvmStatic
    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo?>
    ) {
        // Same debounce, init and factory order as the queries; activity and paymentParams reach
        // the implementation untouched.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val featuresResult = PaymentFeatureFactory.create()
        if (featuresResult is XDResult.Success) {
            featuresResult.data.payWithParams(activity, paymentParams, callback)
        }
        if (featuresResult is XDResult.Failure) {
            callback.onError(featuresResult.error)
        }
    }

    /**
     * 处理未结算订单
     *
     * @param activity Activity上下文
     * @param paymentParams 支付参数 [XDGPaymentParams]
     * @param callback 处理未结算订单结果
     */
    @JvmStatic
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        // The init check comes after the debounce, so a debounced call never sees the not-init
        // error either.
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        // The callback is typed PaymentResultCallback<Any>, so the success value has no specific
        // type at this layer.
        val featuresResult = PaymentFeatureFactory.create()
        if (featuresResult is XDResult.Success) {
            featuresResult.data.handlePendingPurchase(activity, paymentParams, callback)
        }
        if (featuresResult is XDResult.Failure) {
            callback.onError(featuresResult.error)
        }
    }

}
