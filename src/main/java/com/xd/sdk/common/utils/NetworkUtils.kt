/*
 * Turns failed HTTP responses and thrown errors into XDGError or NetworkError values, and reports
 * connectivity and a mobile generation label. Both error converters read the Retrofit error body
 * as a JSON object, take code, msg and detail from it, and flatten its data object into nested
 * maps through parseErrorData and parseJsonPrimitive. checkNetworkBlock and parseResponseErrorBody
 * then look for business code 40040. If the data map converts to NetBlockTips,
 * showCommonBlockTipsDialog holds back the caller's callback until the dialog is closed; otherwise
 * the callback runs at once. getNetworkType checks permission and transport before handing off to
 * matchMobileNetworkType.
 */
package com.xd.sdk.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS

import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.entities.NetBlockTips
import com.xd.sdk.common.net.NetworkError
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

object NetworkUtils {

    /**
     * 解析 服务器返回的数据 赋值error信息
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        // Defaults survive any part of the body that is missing or fails to parse: the resource
        // message doubles as the retry tip and the code stays 1028.
        var msg = LifeUtil.getApp().getStringValue("tds_network_error_safe_retry")
        var retryTip = msg
        var code = 1028
        var errorData: Map<String, Any?>? = null
        response?.errorBody()?.let { errorBody ->
            val jsonReader =
                GsonUtils.gson.newJsonReader(errorBody.charStream())
            // The outer catch covers a body that is not a JSON object and a code that is not an
            // int; because code is read before msg, a bad code leaves msg at its default.
            try {
                GsonUtils.gson.fromJson<JsonObject>(jsonReader, JsonObject::class.java)?.let{ respBody ->
                    respBody.get("code")?.let { code = it.asInt }
                    msg = respBody.get("msg")?.asString ?: msg
                    // The inner try keeps the code and msg already read when detail or data is
                    // malformed. Example: {"code":40040,"msg":"busy"} with no detail yields
                    // XDGError(40040, "busy", default tip).
                    try {
                        respBody.get("detail")?.asString?.let { retryTip = it }
                        // Only an object under data is parsed; an array or primitive there leaves
                        // errorDataMap null.
                        respBody.get("data")?.let { it as? JsonObject }?.let { errorData = parseErrorData(it) }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        return XDGError(code, msg, retryTip).apply { errorDataMap = errorData }
    }

    /**
     * 判断网络是否可用
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context yields true, while a missing ConnectivityManager or no active network
        // info yields false.
        return context?.let { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
            connectivityManager.activeNetworkInfo?.isAvailable ?: false
        } ?: false } ?: true
    }

    /** 匹配网络状态 */
    @SuppressLint("MissingPermission")
    private fun matchMobileNetworkType(context: Context, telephonyManager: TelephonyManager, connectivityManager: ConnectivityManager): String {
        // On R and later, dataNetworkType is read only with READ_PHONE_STATE or carrier
        // privileges; otherwise the older networkType is read, and any exception becomes 0, the
        // value of NETWORK_TYPE_UNKNOWN.
        var networkType = if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    || telephonyManager.hasCarrierPrivileges())
        ) {
            telephonyManager.dataNetworkType
        } else {
            kotlin.runCatching { telephonyManager.networkType }.getOrDefault(0)
        }
        // On R and later, an unknown type ends here as "unknown" with no fallback.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return "unknown"
            }
            // below Android R fall back to the subtype of the active network
            connectivityManager.activeNetworkInfo?.let { networkType = it.subtype }
        }
        // Example: NETWORK_TYPE_LTE or value 19 gives "4G", and HSPAP gives "3G"; any code not
        // listed, including a fallback subtype, gives "unknown".
        val ret = when (networkType) {
            NETWORK_TYPE_GPRS,
            NETWORK_TYPE_EDGE,
            NETWORK_TYPE_CDMA,
            NETWORK_TYPE_1xRTT,
            NETWORK_TYPE_IDEN -> "2G"

            NETWORK_TYPE_UMTS,
            NETWORK_TYPE_EVDO_0,
            NETWORK_TYPE_EVDO_A,
            NETWORK_TYPE_HSDPA,
            NETWORK_TYPE_HSUPA,
            NETWORK_TYPE_HSPA,
            NETWORK_TYPE_EVDO_B,
            NETWORK_TYPE_EHRPD,
            NETWORK_TYPE_HSPAP -> "3G"

            NETWORK_TYPE_LTE,
            NETWORK_TYPE_IWLAN,
            // NETWORK_TYPE_LTE_CA
            19 -> "4G"

            NETWORK_TYPE_NR -> "5G"
            else -> "unknown"
        }
        return ret
    }

    /**
     * Recursively copies a JSON object into a HashMap: objects become nested maps, arrays become
     * Array<Any?> of parsed objects, primitives become String, Number or Boolean, and JSON null is
     * stored as JsonNull. An empty object yields null rather than an empty map.
     */
    private fun parseErrorData(dataObj: JsonObject): Map<String, Any?>? {
        try {
            val entries = dataObj.entrySet()
            return if (entries.isNullOrEmpty()) {
                null
            } else {
                HashMap<String, Any?>(entries.size).apply {
                    entries.forEach { (key, value) ->
                        when {
                            value.isJsonObject -> this[key] = parseErrorData(value.asJsonObject)
                            // Empty arrays are left out of the map. Every element is read as an
                            // object, so an array holding a string or number throws, and the catch
                            // below makes the whole result null.
                            value.isJsonArray -> value.asJsonArray?.let { jsonArray ->
                                if (jsonArray.size() > 0) {
                                    Array<Any?>(jsonArray.size()) {
                                        parseErrorData(jsonArray.get(it).asJsonObject)
                                    }
                                } else null
                            }?.let { array ->
                                this[key] = array
                            }
                            value.isJsonPrimitive -> value.asJsonPrimitive?.let {
                                this[key] = parseJsonPrimitive(it)
                            }
                            else -> this[key] = value.asJsonNull
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure at any nesting depth discards everything parsed so far.
            XDLogger.w("parse error data failed: $e")
            return null
        }
    }

    private fun parseJsonPrimitive(primitive: JsonPrimitive): Any? {
        return when {
            primitive.isString -> primitive.asString
            primitive.isNumber -> primitive.asNumber
            // A primitive that is none of the three kinds falls to the else branch and becomes
            // null.
            primitive.isBoolean -> primitive.asBoolean
            else -> null
        }
    }

    /**
     * 操作拦截 弹提示窗口
     */
    private fun showCommonBlockTipsDialog(tips: NetBlockTips, function: () -> Unit) {
        // Without a top activity no dialog is shown and function is called right away.
        LifeUtil.getTopActivity()?.let { activity ->
            // 操作拦截 弹窗
            val title = tips.title ?: ""
            val content = tips.content ?: ""
            val positiveButton = tips.positiveButton ?: ""
            // Null tip fields are shown as empty strings. The callback is attached to both the
            // positive button and the back action, so it runs after the dialog is closed either
            // way.
            val dialog = XDCommonDialog.newInstance(
                title,
                content,
                true,
                "",
                positiveButton,
                { function() },
                backClick = {
                    function()
                    false
                },
            )

            // Uses the platform fragment manager of the current top activity.
            dialog.show(activity.fragmentManager, "XDCommonDialog")
        } ?: function()
    }

    /**
     * 判断是否需要 弹窗阻断 服务器返回结果
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        // isBlock records that the dialog took over continueFunc, so the call at the end runs only
        // when no dialog was shown.
        var isBlock = false
        // takeIf runs on NetworkUtils itself and only tests bizCode 40040. The data map goes
        // through JSON into NetBlockTips, and a null map or a failed conversion falls through to
        // the direct call.
        takeIf { networkError.bizCode == 40040 }?.apply {
            networkError.errorDataMap?.let { data ->
                GsonUtils.json2Obj(GsonUtils.obj2Json(data), NetBlockTips::class.java)?.let { tips ->
                    showCommonBlockTipsDialog(tips) { continueFunc() }
                    isBlock = true
                }
            }
        }
        takeUnless { isBlock }?.apply { continueFunc() }
    }

    /**
     * 解析 服务器返回的数据 赋值error信息
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        // Same parsing as convertErrorBody2XDGError, but the result also carries the HTTP status.
        var code = 1028
        var msg = LifeUtil.getApp().getStringValue("tds_network_error_safe_retry")
        var retryTip = msg
        var errorData: Map<String, Any?>? = null
        response?.errorBody()?.let { errorBody ->
            val jsonReader =
                GsonUtils.gson.newJsonReader(errorBody.charStream())
            try {
                GsonUtils.gson.fromJson<JsonObject>(jsonReader, JsonObject::class.java)?.let { respBody ->
                    respBody.get("code")?.let { code = it.asInt }
                    msg = respBody.get("msg")?.asString ?: msg
                    try {
                        respBody.get("detail")?.asString?.let { retryTip = it }
                        respBody.get("data")?.let { it as? JsonObject }?.let{
                            errorData = parseErrorData(it)
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }

        // httpCode comes from the response status and bizCode from the body's code; with a null
        // response both fall back to 1028.
        return NetworkError(httpCode = response?.code() ?: 1028,
            bizCode = code,
            errorMsg = msg,
            detailMsg = retryTip,
            errorDataMap = errorData)
    }

    /**
     * 获取 网络状态
     */
    @SuppressLint("WrongConstant")
    fun getNetworkType(context: Context): String {
        // Without ACCESS_NETWORK_STATE nothing is queried and "unknown" is returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "unknown"
        } else {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
                connectivityManager.activeNetwork?.let { network ->
                    connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            // TRANSPORT_TEST
                            || networkCapabilities.hasTransport(7)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            // ignore
                        } else {
                            // Only an active network that lacks every listed transport and is not
                            // validated is rejected here. With no active network or no
                            // capabilities the check is skipped, and passing networks, Wi-Fi
                            // included, still get their label from the telephony type.
                            return "unknown"
                        }
                    }
                }

                (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let { telephonyManager ->
                    return matchMobileNetworkType(context, telephonyManager, connectivityManager)
                }
            }
        }
        // Reached when the ConnectivityManager or TelephonyManager is unavailable.
        return "unknown"
    }

    /**
     * 解析 response.errorBody()  并根据 服务器返回结果 给XDGError赋值
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        // Mirrors checkNetworkBlock but keys on the XDGError code, and hands the parsed error to
        // continueFunc on both the dialog path and the direct path.
        val xdgError = convertErrorBody2XDGError(response)
        var isBlock = false
        takeIf { xdgError.code == 40040 }?.apply {
            xdgError.errorDataMap?.let {data ->
                GsonUtils.json2Obj(GsonUtils.obj2Json(data), NetBlockTips::class.java)?.let { tips ->
                    showCommonBlockTipsDialog(tips) { continueFunc(xdgError) }
                    isBlock = true
                }
            }
        }
        takeUnless { isBlock }?.apply { continueFunc(xdgError) }
    }

    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        // Example: an HttpException with a 500 response gives httpCode 500 and a bizCode from the
        // body, or 1028. An IOException such as a socket timeout gives 1029 for both, and anything
        // else gives 1028 for both. The throwable's message is kept only on the last two paths.
        val extra = when (throwable) {
            is HttpException -> {
                convertErrorBody2NetworkError(throwable.response())
            }
            is IOException -> {
                NetworkError(
                    bizCode = 1029,
                    httpCode = 1029,
                    errorMsg = throwable.message)
            }
            else -> {
                NetworkError(
                    bizCode = 1028,
                    httpCode = 1028,
                    errorMsg = throwable.message)
            }
        }
        return extra
    }


}
