/*
 * Sets up the payment module and lets other code log custom-tab page info through the service
 * registry. init always calls PaymentFeatureFactory first and then branches on region. For CN it
 * loads a class by name and registers it. Otherwise it registers the third-party payment scheme
 * handler, then registers IscPaymentGlobal and calls its init. Reflective and registry failures
 * are caught and logged, so init returns normally even when the regional service is missing.
 */
package com.xd.sdk.payment.isc

import android.app.Activity
import android.content.pm.ResolveInfo

import androidx.annotation.Keep

import com.xd.sdk.common.data.model.InitParams
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.scheme.SchemeDispatcher
import com.xd.sdk.payment.PaymentFeatureFactory
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.isc.IscPaymentGlobal
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler

@IscService("XDPayment")
@Keep
object IscXDPaymentService {

    @JvmStatic
    @IscMethod("init")
    fun init(activity: Activity, initParams: InitParams) {
        PaymentFeatureFactory.init(initParams.packageType);

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // CN 版本：通过类名反射加载并注册
            runCatching {
                // Naming the class by string means a build without it throws
                // ClassNotFoundException here, which runCatching turns into a log line.
                val cnClass = Class.forName("com.xd.sdk.payment.cn.isc.IscPaymentCN")
                IscServiceManager.register(cnClass)
            }.onFailure { error -> XDLogger.e("register IscPaymentCN failed: ${error.message}") }
        } else {
            // This sits outside runCatching, so an exception here leaves init.
            SchemeDispatcher.registerHandler(ThirdPartyPaymentSchemeHandler())
            // GLOBAL 版本：注册 IscPaymentGlobal 并调用其 init
            runCatching {
                IscPaymentGlobal::class.java.let {
                    IscServiceManager.register(it)
                    // The lookup by name only works after the register call above, so these two
                    // lines must stay in this order.
                    IscServiceManager.getService("XDPaymentGlobal").directCall("init")
                }
            }.onFailure { error -> XDLogger.e("init IscPaymentGlobal failed: ${error.message}") }
        }
    }

    // region 第三方支付相关方法

    /**
     * 记录 CCT (Custom Chrome Tab) 页面信息
     *
     * @param resolveInfo 解析后的重定向信息
     */
    @JvmStatic
    @IscMethod("logCallCCTPageInfo")
    fun logCallCCTPageInfo(resolveInfo: ResolveInfo) {
        XDLogger.i("logCallCCTPageInfo called: $resolveInfo")
        // Uses whatever trace is active at call time, tying this event to the current web payment
        // flow.
        PaymentLogger.callCCTPageInfo(PaymentLogger.activeWebTrace, resolveInfo)
    }
    // endregion
}
