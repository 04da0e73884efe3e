/*
 * Builds a WeChat IWXAPI from the configured app id and reuses it for checks of whether WeChat is
 * installed and whether WeChat Pay can be offered. One shared helper comes from the lazy companion
 * property.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

class WXPayApiHelper {
    private var wxApi: IWXAPI? = null

    fun getWXApi(context: Context): IWXAPI? {
        // The first api built is cached, so later config changes or other contexts do not replace
        // it.
        if (wxApi == null) {
            val weChatConfig = XDConfigManager.getInstance().getXdConfig()?.weChatConfig
            wxApi = WXAPIFactory.createWXAPI(context, weChatConfig?.appId)
        }
        return wxApi
    }


    fun isWXAppInstalled(context: Context): Boolean {
        return try {
            val wxApi = getWXApi(context)
            wxApi?.isWXAppInstalled ?: false
        } catch (e: Throwable) {
            // Any error from the install check becomes false instead of propagating.
            XDLogger.w("check wechat installed error: $e")
            false
        }
    }

    fun isWXPayEnable(context: Context): Boolean {
        val weChatConfig = XDConfigManager.getInstance().getXdConfig()?.weChatConfig
        // A missing config and an empty app id are treated alike, so pay is refused even when
        // WeChat is installed.
        if (weChatConfig?.appId.isNullOrEmpty()) {
            return false
        }
        val wxApi = getWXApi(context)
        return if (wxApi?.isWXAppInstalled == true) {
            return true
        } else {
            false
        }
    }

    companion object {
        /**
         * The synchronized lazy mode means concurrent first accesses still get one helper.
         */
        val instance: WXPayApiHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { WXPayApiHelper() })
    }
}
