/*
 * Turns failed Retrofit calls and other throwables into XDGError or NetworkError values, and for
 * one business code shows a blocking tips dialog before passing the error on. Error bodies are
 * read as JSON objects whose code, msg, detail and data fields override defaults taken from a
 * localized string resource and code 1028. The data object is flattened recursively into plain
 * maps, arrays and primitives by parseErrorData and parseJsonPrimitive. parseResponseErrorBody and
 * checkNetworkBlock rebuild NetBlockTips from that map through a JSON round trip. The caller's
 * continuation runs either right away or once the dialog is dismissed.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.common.entities.NetBlockTips
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context yields true, so callers without a context go on as if online; a missing
        // ConnectivityManager or no active network yields false.
        if (context == null) return true
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        return cm.activeNetworkInfo?.isAvailable ?: false
    }

    /**
     * Every parse step is optional, so missing fields or an unparsable body leave the defaults and
     * a result is always returned; for example, body {"code":40040,"msg":"x"} gives code 40040,
     * message "x", and detail still equal to the resource text.
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        val context = LifeUtil.getApp()
        var message = Res.getStringValue(
            context,
            "tds_network_error_safe_retry"
        )
        var detail = message
        var bizCode = 1028
        var extendData: Map<String, Any?>? = null

        response?.errorBody()?.apply {
            val json = GsonUtils.getGson().newJsonReader(charStream())
            try {
                val bean = GsonUtils.getGson()
                    .fromJson<JsonObject>(json, JsonObject::class.java)
                if (bean != null) {
                    // A missing code falls back to 1028; a non-numeric code throws, and the outer
                    // catch keeps the defaults, including the message.
                    bizCode = bean.get("code")?.asInt ?: 1028
                    bean.get("msg")?.asString?.let { message = it }
                    // This inner try keeps the already read code and msg when only detail or data
                    // fail to parse.
                    try {
                        bean.get("detail")?.asString?.let { detail = it }
                        val data = bean.get("data")
                        if (data != null && data.isJsonObject) {
                            data.asJsonObject?.let {
                                extendData = parseErrorData(it)
                            }
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        return XDGError(bizCode, message, detail).also {
            it.errorDataMap = extendData
        }
    }

    /**
     * Returns null for an empty object or on any exception, so a nested empty object becomes a
     * null entry. Nested objects recurse, non-empty arrays become Array<Any?> of parsed objects,
     * empty arrays are left out of the map, primitives are unboxed and JSON null stores the
     * JsonNull value.
     */
    private fun parseErrorData(jo: JsonObject): Map<String, Any?>? {
        return try {
            val entries = jo.entrySet()
            if (entries.isEmpty()) return null
            val map: MutableMap<String, Any?> = HashMap(entries.size)
            for ((key, value) in entries) {
                if (value.isJsonObject) {
                    val jo2 = value.asJsonObject
                    map[key] = parseErrorData(jo2)
                } else if (value.isJsonArray) {
                    val ja = value.asJsonArray
                    if (ja != null && ja.size() > 0) {
                        val arr = arrayOfNulls<Any?>(ja.size())
                        for (i in 0 until ja.size()) {
                            // Each element is read as an object; any other element throws, and the
                            // catch below turns this whole level into null.
                            val jo2 = ja[i].asJsonObject
                            val parsed = parseErrorData(jo2)
                            arr[i] = parsed
                        }
                        map[key] = arr
                    }
                } else if (value.isJsonPrimitive) {
                    value.asJsonPrimitive?.let {
                        val simpleValue = parseJsonPrimitive(it)
                        map[key] = simpleValue
                    }
                } else {
                    map[key] = value.asJsonNull
                }
            }
            map
        } catch (e: Exception) {
            XDLogger.w("parse error data failed: $e")
            null
        }
    }

    /**
     * Numbers are returned as the Number Gson holds, not converted to Int or Double.
     */
    private fun parseJsonPrimitive(ja: JsonPrimitive): Any? {
        return when {
            ja.isString -> {
                ja.asString
            }
            ja.isNumber -> {
                ja.asNumber
            }
            ja.isBoolean -> {
                ja.asBoolean
            }
            else -> {
                null
            }
        }
    }

    /**
     * HTTP errors take their codes from the error body; an IOException gets 1029 and anything else
     * 1028, used as both HTTP and business code, with the throwable's message.
     */
    fun throwableMap2NetworkError(throwable: Throwable): NetworkError = when (throwable) {
        is HttpException -> {
            convertErrorBody2NetworkError(throwable.response())
        }
        is IOException -> {
            NetworkError(1029, 1029, throwable.message)
        }
        else -> {
            NetworkError(1028, 1028, throwable.message)
        }
    }

    /**
     * The continuation always receives the parsed error; for code 40040 with data that maps onto
     * NetBlockTips it runs only from the dialog's positive or cancel action.
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc : (error:XDGError) -> Unit) {
        val xdgError = convertErrorBody2XDGError(response)
        if (xdgError.code == 40040){
            val errorDataMap = xdgError.errorDataMap
            if (errorDataMap != null) {
                // The map is serialized back to JSON and read as NetBlockTips, so its keys must
                // match that class's serialized field names.
                val blueprintTips = GsonUtils.json2Obj(
                    GsonUtils.obj2Json(
                        errorDataMap
                    ), NetBlockTips::class.java)
                if (null != blueprintTips) {
                    showCommonBlockTipsDialog(blueprintTips){
                        continueFunc.invoke(xdgError)
                    }
                    return
                }

            }

        }
        continueFunc.invoke(xdgError)
    }

    /**
     * Same flow as parseResponseErrorBody, but for an already built NetworkError, keyed on
     * bizCode, with a continuation that takes no argument.
     */
    fun checkNetworkBlock(networkError: NetworkError,continueFunc : () -> Unit)
    {
        if (networkError.bizCode == 40040){
            val errorDataMap = networkError.errorDataMap
            if (errorDataMap != null) {
                val blueprintTips = GsonUtils.json2Obj(
                    GsonUtils.obj2Json(
                        errorDataMap
                    ), NetBlockTips::class.java)
                if (null != blueprintTips) {
                    showCommonBlockTipsDialog(blueprintTips){
                        continueFunc.invoke()
                    }
                    return
                }

            }

        }
        continueFunc.invoke()
    }

    /**
     * Missing title, content or button text become empty strings; both dialog actions run the
     * continuation, and the cancel handler returns false.
     */
    private fun showCommonBlockTipsDialog(blueprintTips: NetBlockTips,continueFunc : () -> Unit){
        val activity = LifeUtil.getTopActivity();
        // Nothing is shown when there is no top activity.
        if (null != activity) {
            val common = XDCommonDialog.newInstance(
                blueprintTips.title ?: "",
                blueprintTips.content ?: "",
                true,
                "",
                blueprintTips.positiveButton ?: "",
                closeButtonClickFunc = {
                    continueFunc.invoke()
                },
                backClick = {
                    continueFunc.invoke()
                    false
                }
            )
            common.show(activity.fragmentManager, "XDCommonDialog")
        } else {
            continueFunc.invoke()
        }
    }

    /**
     * Parsing mirrors convertErrorBody2XDGError, adding the HTTP status, which falls back to 1028
     * when the response is null.
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        val httpCode = response?.code() ?: 1028
        val context = LifeUtil.getApp()

        var message = Res.getStringValue(
            context,
            "tds_network_error_safe_retry"
        )
        var detail = message
        var bizCode = 1028
        var extendData: Map<String, Any?>? = null
        response?.errorBody()?.apply {

            val json = GsonUtils.getGson().newJsonReader(charStream())
            try {
                val bean = GsonUtils.getGson()
                    .fromJson<JsonObject>(json, JsonObject::class.java)
                if (bean != null) {
                    bizCode = bean.get("code")?.asInt ?: 1028
                    bean.get("msg")?.asString?.let {
                        message = it
                    }
                    try {
                        bean.get("detail")?.asString?.let {
                            detail = it
                        }
                        val data = bean.get("data")
                        if (null != data && data.isJsonObject) {
                            data.asJsonObject?.let {
                                val parsedData = parseErrorData(it)
                                extendData = parsedData
                            }
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }

                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }

        // detail equals the localized message unless the body supplied its own.
        return NetworkError(httpCode, bizCode, message, detail, extendData)
    }
}
