/*
 * Exposes the global payment module's entry points to the SDK's inter-service call layer under the
 * service name XDPaymentGlobal, and callers must use each method's IscMethod string rather than
 * its Kotlin name. Calls go to BillingPaymentManager for setup and pending-purchase checks. Others
 * hand out feature objects for store or custom-tab purchases, or run the repay-order query and
 * reduce its outcome to a boolean callback.
 */
package com.xd.sdk.payment.global.isc

import android.app.Activity
import androidx.annotation.Keep
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.BillingPaymentManager
import com.xd.sdk.payment.global.ChromeCustomTabPaymentFeatures
import com.xd.sdk.payment.global.GooglePaymentFeatures
import com.xd.sdk.payment.global.data.repository.RepayOrderRepositoryImpl
import com.xd.sdk.payment.global.domain.processor.QueryRepayOrdersProcessor

@Keep
@IscService("XDPaymentGlobal")
object IscPaymentGlobal {

    /**
     * 0。初始化 Google 支付
     */
    @JvmStatic
    @IscMethod("init")
    fun init() {
        BillingPaymentManager.init()
    }

    /**
     * 1. 提供内购功能批接口
     */
    @JvmStatic
    @IscMethod("getPaymentFeatures")
    fun getPaymentFeatures(): IPaymentFeatures {
        // A new instance is built on every call; nothing is cached here.
        return GooglePaymentFeatures()
    }

    /**
     * 获取chrome custom tab支付集合
     */
    @JvmStatic
    @IscMethod("getCCTPaymentFeatures")
    fun getCCTPaymentFeatures(): IPaymentFeatures {
        return ChromeCustomTabPaymentFeatures()
    }

    /**
     * 2. 检查未完成订单
     */
    @JvmStatic
    @IscMethod("checkIncompleteTransaction4Upload")
    fun checkPendingPurchases() {
        BillingPaymentManager.checkPendingPurchase()
    }

    /**
     * 3. 拉起补发信息面板
     */
    @JvmStatic
    @IscMethod("checkRefundStatusWithUI")
    fun checkRefundStatusWithUI(activity: Activity, callback: Callback<Boolean>) {
        // The success data is discarded: any success reports true with a null error, and any
        // failure reports false with the XDGError.
        val processor = QueryRepayOrdersProcessor(RepayOrderRepositoryImpl())
        processor.process(activity, object : PaymentResultCallback<Any> {
            override fun onSuccess(data: Any) {
                callback.onCallback(true, null)
            }

            override fun onError(xdgError: XDGError) {
                callback.onCallback(false, xdgError)
            }
        })
    }
}
