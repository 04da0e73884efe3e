/*
 * Reports whether the Alipay SDK is present and whether a known Alipay app is installed, and
 * switches the SDK between sandbox and online environments. The methods are independent, and the
 * two SDK checks catch their own failures, so callers get false or a log line instead of an
 * exception.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.AppUtils

object AlipayApiHelper {
    // 标准支付宝安装包名
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"

    // 支付宝沙箱测试包名
    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"

    // 支付宝 HK 版安装包名
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    /**
     * 检查支付宝环境.
     */
    @JvmStatic
    fun isAlipayEnable(): Boolean {
        var isEnable = false
        try {
            // Loading the class by name only tests whether the SDK is present. Any Throwable,
            // including a missing class, leaves the result false.
            Class.forName("com.alipay.sdk.app.PayTask")
            isEnable = true
        } catch (e: Throwable) {
            XDLogger.w("check alipay env error: $e")
        }
        return isEnable
    }

    /**
     * 检查支付宝是否安装.检查通用的支付宝包名是否存在.
     */
    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        // Stops at the first package found, trying the online, sandbox and HK packages in that
        // order.
        return AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)
    }

    /**
     * 设置支付宝环境.
     */
    @JvmStatic
    fun setEnv(sandbox: Boolean) {
        try {
            if (sandbox) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
            } else {
                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
            }
        } catch (t: Throwable) {
            XDLogger.w("setEnv error: " + t.message)
        }
    }
}
