/*
 * Picks the payment implementation for the current setup. The CN region always gets a new
 * CNPaymentFeatures. Other regions need init to have stored a PackageType first, and then fetch
 * the features from the XDPaymentGlobal service by a method name chosen from that type.
 */
package com.xd.sdk.payment

import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.data.model.PackageType
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.impl.CNPaymentFeatures
import java.util.concurrent.atomic.AtomicBoolean

object PaymentFeatureFactory {
    @Volatile
    private lateinit var packageType: PackageType
    private val initialized = AtomicBoolean(false)

    fun create(): XDResult<IPaymentFeatures> {
        // 国内支付
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return XDResult.Success(CNPaymentFeatures())
        }

        // Outside CN, create fails with a not-init error until init has run.
        if (!::packageType.isInitialized) {
            return XDResult.Failure(XDGError.notInitError("Payment has not setup PackageType."))
        }

        // 根据包类型从海外支付模块获取支付实现
        return try {
            val methodName = when (packageType) {
                PackageType.Normal -> "getCCTPaymentFeatures"
                PackageType.GooglePlay -> "getPaymentFeatures"
            }

            val features = IscServiceManager.getService("XDPaymentGlobal")
                .directCall(methodName) as IPaymentFeatures

            XDResult.Success(features)
        } catch (e: Exception) {
            XDLogger.e("PaymentFeatureFactory create failed: ${e.message}")
            XDResult.Failure(
                XDGError(60030,
                    "Payment global module not available: ${e.message}")
            )
        }
    }

    fun init(packageType: PackageType) {
        // Only the first init call takes effect; later calls with another PackageType are ignored.
        if(!initialized.compareAndSet(false, true)) return
        this.packageType = packageType
    }
}
