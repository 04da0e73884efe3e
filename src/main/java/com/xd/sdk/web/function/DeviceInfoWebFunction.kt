/*
 * Answers the "getDeviceInfo" bridge call with a flat string map describing the device and the
 * SDK. Until XDGCommon reports that it is initialized, the call gets a Failed response. After that
 * it starts from the common request header map built for the server-calibrated time, or from an
 * empty map if no arguments loader is set. It then adds locale, SDK language and version, the
 * configured app and client ids, the target country and a CN region flag. Optional entries are
 * added only when present and non-empty, so the page must allow for them being absent.
 */
package com.xd.sdk.web.function

import android.os.Build
import android.os.LocaleList
import com.xd.intl.common.net.CommonParameterManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import com.xd.sdk.common.XDGCommon
import java.util.Locale

internal class DeviceInfoWebFunction: IWebFunction {
    override fun getName(): String = "getDeviceInfo"

    /**
     * Builds a language_country tag from the first user locale on API 24 and above, or from the
     * default locale below that; English (US) gives "en_US", and a locale with no country gives
     * "en_".
     */
    private fun getLangValue(): String {
        val locale = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }

        return "${locale.language}_${locale.country}"
    }

    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(null, "sdk not initialized")
            )
            return
        }
        // Start from the common request headers and add device/SDK details
        val headMap: MutableMap<String, String> =
            CommonParameterManager.getInstance().argumentsLoader?.convertToHeadMap(
                ServerTimeManager.instance.getCalibrationTime()
            ) ?: mutableMapOf()

        // Keys set from here on overwrite any entry of the same name that came from the common
        // header map.
        headMap["lang"] = getLangValue()
        headMap["sdkLang"] = Res.lang
        headMap["sdkVer"] = "7.7.0"
        headMap["sdkVerCode"] = "7070000"
        // appId and clientId are read independently, and each is skipped when the config is
        // missing or the value is empty.
        val appId = XDConfigManager.getInstance().getXdConfig()?.appId
        appId?.takeIf { it.isNotEmpty() }?.let {
            headMap["appId"] = it
        }
        val clientId = XDConfigManager.getInstance().getXdConfig()?.clientId
        clientId?.takeIf { it.isNotEmpty() }?.let {
            headMap["clientId"] = it
        }
        val countryCode = EnvHelper.getTargetCountryOrRegion()
        countryCode?.takeIf { it.isNotEmpty() }?.let {
            headMap["countryCode"] = it
        }

        // regionType is either "CN" or absent; no other region value is ever written.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            headMap["regionType"] = "CN"
        }

        // Replies directly within handler, with no further asynchronous work.
        callbackFunction.callback(WebBridgeResponse.Success(data = headMap))
    }

}
