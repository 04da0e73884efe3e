/*
 * Validates and translates loosely typed arguments from the engine bridge into calls on XDGCommon,
 * then serializes results back to JSON strings. Instance methods reject null activities, empty ids
 * and empty urls up front, either by logging an error or by reporting success false with a message
 * through the callback, without reaching XDGCommon. JSON parameters are read field by field with
 * org.json opt calls, so values of the wrong type become null or 0 instead of throwing. Companion
 * functions are static entry points for configuration queries and environment switches that need
 * no instance.
 */
package com.xd.sdk.common.bridge

import android.app.Activity

import androidx.annotation.Keep

import com.google.gson.reflect.TypeToken
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.entities.RoleInfo
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.tracker.aliyun.CommonLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils

import org.json.JSONException
import org.json.JSONObject

@Keep
class CommonImpl : Common {
    companion object {

        private const val TAG = "BridgeCommon"

        @JvmStatic
        fun disableAgreementUI() {
            XDLogger.i(TAG, "BridgeCommon call disableAgreementUI")
            EnvHelper.setAgreementUIEnable(false)
        }

        @JvmStatic
        fun setGameActivity(activity: Activity?) {
            XDLogger.i(TAG, "BridgeCommon call setGameActivity")
            // Any exception from registering the activity or reading its launch intent is
            // swallowed, so this call does not throw back to the engine side.
            runCatching {
                activity?.apply {
                    XDGBHelper.instance.setGameActivity(this)
                }
                activity?.intent?.data?.let {
                    CommonLogger.getInstance().onHandleUrl(it.scheme, it.host)
                }
            }
        }

        @JvmStatic
        fun getTapSDKConfig(): String {
            // Returns a one-key JSON object, and when no config or tapSdkConfig is loaded the
            // value is an empty string, so the tapsdk key is present even when unset.
            return GsonUtils.obj2Json(
                mapOf(
                    "tapsdk" to (XDConfigManager.getInstance().xdConfig?.tapSdkConfig ?: "")
                )
            )
        }

        @JvmStatic
        fun getPackageType(): String {
            return XDConfigManager.getInstance().initPackageType.value
        }

        @JvmStatic
        fun isInitialized(): Boolean {
            return XDGCommon.isInitialized()
        }

        @JvmStatic
        fun isCN(): Boolean {
            return XDConfigManager.getInstance().isRegionTypeCN()
        }

        @JvmStatic
        fun buildRequestUrlString(url: String, sec: Long): String {
            // sec is multiplied by 1000 before the call, e.g. 30 becomes 30000, and a null result
            // is returned as an empty string.
            return CommonParameterManager.getInstance().buildNewRequestUrlString(url, sec * 1000) ?: ""
        }

        @JvmStatic
        fun setTargetCountryOrRegion(countryOrRegion: String) {
            XDLogger.i(TAG, "BridgeCommon call setTargetCountryOrRegion: $countryOrRegion")
            EnvHelper.setTargetCountryOrRegion(countryOrRegion)
        }
    }

    override fun customerId(customerId: String?) {
        // Only a non-null, non-empty id reaches XDGCommon; null and "" both fall through to the
        // error log.
        customerId?.let {
            if (customerId.isNotEmpty()) {
                XDGCommon.setAFCustomerId(customerId)
                return
            }
        }
        XDLogger.e("setAFCustomerId failed: customerId is null or empty")
    }

    override fun initSDK(activity: Activity?, param: JSONObject?, callback: ((String) -> Unit)?) {
        XDLogger.i(TAG, "initSDK")
        // Without an activity the callback receives success false with the message "activity is
        // null", and no initialization is attempted.
        activity ?: run {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "success" to false,
                        "message" to "activity is null"
                    )
                )
            )
            return
        }

        InitParams.Builder().apply {
            param?.apply {
                // optInt yields 0 when lang is missing or not numeric, so 0 is passed on rather
                // than the language being left unset.
                setLanguage(
                    optInt("lang")
                )
                // The as? casts turn missing or non-string values into null instead of throwing.
                setChannelName(
                    opt("channel") as? String
                )
                setGamePhase(
                    opt("gamePhase") as? String
                )

                val packageTypeStr = opt("packageType") as? String
                // Matches the string against each PackageType value; an unmatched non-null string
                // is only logged as a warning, and an absent packageType is skipped silently.
                PackageType.values().find { it.value == packageTypeStr }?.takeIf {
                    setPackageType(it) != null
                } ?: packageTypeStr?.let {
                    XDLogger.w("BridgeCommon, unsupported packageType: $packageTypeStr")
                }

                (opt("dbProperties") as? JSONObject)?.let {
                    setDBProperties(it)
                }
            }
            // build() is called here, after all optional fields are set; the result flag and
            // message are wrapped as success and message in the JSON handed to the callback.
            XDGCommon.initSDK(activity, build()) { result, message ->
                callback?.invoke(
                    GsonUtils.obj2Json(
                        mapOf(
                            "success" to result,
                            "message" to message
                        )
                    )
                )
            }
        }
    }

    override fun openWebPage(activity: Activity?, url: String?, callback: ((String) -> Unit)?) {
        activity ?: run {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "success" to false,
                        "message" to "activity is null"
                    )
                )
            )
            return
        }

        url?.let {
            if (it.isNotEmpty()){
                // Callbacks from the page carry actionType and actionData keys, a different shape
                // from the success/message objects this method sends on failure.
                XDGCommon.openWebPage(activity, it) { actionType, actionData ->
                    callback?.invoke(
                        GsonUtils.obj2Json(
                            mapOf(
                                "actionType" to actionType,
                                "actionData" to actionData
                            )
                        )
                    )
                }
                return
            }
        }

        // Reached for a null or empty url, after the activity check has passed.
        callback?.invoke(
            GsonUtils.obj2Json(
                mapOf(
                    "success" to false,
                    "message" to "url is null or empty"
                )
            )
        )
    }

    override fun preloadWebPage(activity: Activity?, url: String?) {
        activity ?: run {
            XDLogger.e("preloadWebPage failed: activity is null")
            return
        }
        // url is forwarded even when null or empty; only the activity is checked here.
        XDGCommon.preloadWebPage(activity, url)
    }

    override fun setLanguage(lang: Int) {
        XDGCommon.setLanguage(lang)
    }

    override fun storeReview(activity: Activity?) {
        activity ?: run {
            XDLogger.e("storeReview failed: activity is null")
            return
        }
        XDGCommon.storeReview(activity)
    }

    override fun trackEvent(eventName: String?, propertiesJsonStr: String?) {
        if (eventName.isNullOrEmpty()) {
            XDLogger.e("trackEvent failed: eventName is null or empty")
            return
        }
        // properties stays null when the string is null, empty or not parseable as a string-keyed
        // map, and the event is still sent in each of these cases.
        var properties: Map<String, Any>? = null
        propertiesJsonStr?.let {
            if (it.isNotEmpty()) {
                properties = runCatching {
                    // The anonymous TypeToken subclass keeps the generic Map type at runtime so
                    // Gson can deserialize into Map<String, Any>.
                    val type = object : TypeToken<Map<String, Any>>() {}.type
                    val parsed: Map<String, Any> = GsonUtils.gson.fromJson(it, type)
                    parsed
                }.onFailure { t ->
                    XDLogger.w("trackEventWithProperties no properties send due to error: ${t.message}")
                }.getOrNull()
            }
        }
        XDGCommon.trackEvent(eventName, properties)
    }

    @Throws(JSONException::class)
    override fun trackRole(param: JSONObject?) {
        // A null param still builds a RoleInfo with none of the setters called; roleLevel becomes
        // 0 when missing or non-numeric, and non-string ids become null.
        val roleInfo = RoleInfo.newBuilder().apply {
            param?.apply {
                setServerId(opt("serverId") as? String)
                setRoleId(opt("roleId") as? String)
                setRoleName(opt("roleName") as? String)
                setRoleLevel(optInt("roleLevel"))
                setExtra(opt("extra") as? String)
            }
        }.build()
        XDGCommon.trackRole(roleInfo)
    }
}
