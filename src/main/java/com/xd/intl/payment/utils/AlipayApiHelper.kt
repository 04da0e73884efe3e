/*
 * Decides whether Alipay payment can be used. It checks that the Alipay SDK class can be loaded
 * and that one of three Alipay apps is installed, and it selects the sandbox or online
 * environment. No state is kept, and any failure becomes false or a warning log.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.sdk.core.utils.AppUtils

object AlipayApiHelper {
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet" //香港版

    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // Class.forName throws when the class is absent, so reaching the comparison means the
            // SDK is present; the catch turns any failure into false.
            val c = Class.forName("com.alipay.sdk.app.PayTask")
            c != null
        } catch (e: Throwable) {
            XDLogger.w("check alipay env error: $e")
            false
        }
    }
    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        // True if any of the online, sandbox or Hong Kong packages is found; the checks stop at
        // the first hit.
        return (
                (AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
                        || AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
                        || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)
                        ))
    }

    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        try {
            // Any error is only logged, so the call never throws to its caller.
            EnvUtils.setEnv(if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        } catch (e: Throwable) {
            XDLogger.w("setEnv error: ${e.message}")
        }
    }
}
