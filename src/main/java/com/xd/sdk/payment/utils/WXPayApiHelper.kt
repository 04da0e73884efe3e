/*
 * Wraps the WeChat open SDK for payment checks. One shared helper builds a single IWXAPI from the
 * configured WeChat app id on first use and reuses it. Both check methods return false when the
 * config, the SDK class or the install check is missing or throws.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

internal class WXPayApiHelper {
    private var wxApi: IWXAPI? = null

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WXPayApiHelper() }
    }

    /**
     * The app id is read only on the first call, and later calls return the cached object even if
     * the config changes.
     */
    fun getWXApi(context: Context): IWXAPI? {
        if (wxApi == null) {
            val appid = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
            wxApi = WXAPIFactory.createWXAPI(context, appid)
        }
        return wxApi
    }

    fun isWXAppInstalled(context: Context): Boolean {
        runCatching {
            return getWXApi(context)?.isWXAppInstalled ?: false
        }.onFailure {
            XDLogger.w("check wechat installed error: $it")
        }
        return false
    }

    fun isWXPayEnable(context: Context): Boolean {
        val appid = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        if (appid == null || appid.isEmpty()) {
            return false
        }
        runCatching {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
        }.onFailure {
            XDLogger.w("check wechat pay env error: $it")
            return false
        }
        return getWXApi(context)?.isWXAppInstalled ?: false
    }
}
