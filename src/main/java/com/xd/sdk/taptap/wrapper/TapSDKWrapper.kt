/*
 * Routes TapTap login, sharing, anti-addiction, tracking and payment-limit calls through one
 * ITapSdkFeature implementation, which is picked once on first use and shared by every method
 * here. Apart from that choice, the only shared state is the themis OAID key stored by init.
 * trackUserId reads this key, so init must run first for a device id to be added to user tracking.
 * The cloud and sandbox checks do not use the implementation; they read device and JVM properties
 * directly.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log

import com.xd.sdk.taptap.wrapper.impl.TapSdk3Impl
import com.xd.sdk.taptap.wrapper.impl.TapSdk4Impl
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode

import io.reactivex.Single

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object TapSDKWrapper {
    const val IGNORE_KEY = "be_ignore"
    const val DEFAULT_TIME_OUT = 5000L

    // Uses the TapSDK 3 implementation when its classes are present, otherwise TapSDK 4
    private val impl: ITapSdkFeature by lazy {
        runCatching { Class.forName("com.tds.common.TapCommon"); TapSdk3Impl() }
            .getOrDefault(TapSdk4Impl())
    }
    const val DEFAULT_TDID_KEY = "device_id4"
    /**
     * Null until init runs, and trackUserId adds no device id while it stays null or empty.
     */
    private var themisOAIDKey: String? = null

    /**
     * The key is stored only after the implementation's init returns, so if that call throws, the
     * previous key stays in place.
     */
    fun init(activity: Activity, config: Config) {
        impl.init(activity, config)
        themisOAIDKey = config.themisOAIDKey
    }

    fun setupLanguage(language: LanguageWrapper) {
        impl.setupLanguage(language)
    }

    fun clearWebAuthCookie(context: Context) {
        impl.clearWebAuthCookie(context)
    }

    fun isAppInstalled(activity: Activity) = impl.isTapTapInstalled(activity)

    fun isWebLogin(activity: Activity): Boolean {
        return impl.isWebLogin(activity)
    }

    fun isTokenActive(): Boolean {
        return impl.isTokenActive()
    }

    fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callback: LoginCallbackWrapper
    ) {
        impl.login(activity, permissions, options, callback)
    }

    fun share(activity: Activity, options: ShareOptions): ShareResultCode {
        return impl.share(activity, options)
    }

    fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        impl.registerAntiAddictionCallback(callback)
    }

    fun startAntiAddiction(
        activity: Activity, userId: String, onResult: (Result<Boolean>) -> Unit
    ) {
        impl.startAntiAddiction(activity, userId, onResult)
    }

    fun exitAntiAddiction() {
        impl.exitAntiAddiction()
    }

    // region taptap report api
    fun fetchTdid(nextRetryInterval: Long): Single<String?> {
        return impl.fetchTdid(nextRetryInterval)
    }

    fun getCurrentTdid(): String? {
        return impl.getCurrentTdid()
    }

    fun getTapDBDeviceId(context: Context): String {
        return impl.getTapDBDeviceId(context)
    }

    fun trackUserId(userId: String, data: JSONObject? = null) {
        // Reading the tdid before checking the key means the implementation is asked for it even
        // when nothing will be added.
        val currentTdid = getCurrentTdid()
        // Adds the tdid only for a non-empty key other than the two reserved keys and only when a
        // tdid exists. For example, key "oaid" with tdid "abc" adds "oaid":"abc".
        val should = !themisOAIDKey.isNullOrEmpty()
                && themisOAIDKey != DEFAULT_TDID_KEY
                && themisOAIDKey != IGNORE_KEY
                && !currentTdid.isNullOrBlank()
        // A caller's object is modified in place, and a missing one is replaced by an empty
        // object, so the implementation always receives non-null data.
        val bestData = data ?: JSONObject()
        if (should) {
            // If put throws, a warning is logged and the user id is still tracked without the
            // tdid.
            Result.runCatching { themisOAIDKey?.let { bestData.put(it, currentTdid) } }
                .onFailure { Log.w("XDLogger", "put tdid error: ${it.message}") }
        }
        impl.trackUserId(userId, bestData)
    }

    fun trackEvent(eventName: String, data: JSONObject? = null) {
        impl.trackEvent(eventName, data)
    }

    @Throws(JSONException::class)
    fun trackRole(roleId: String, roleName: String, level: Int, serverId: String) {
        impl.trackRole(roleId, roleName, level, serverId)
    }

    fun logout() {
        impl.logout()
    }

    fun isRunInCloud(): Boolean {
        val RoMod = Build.MODEL
        Log.i("XDLogger", "isRunInCloud result: $RoMod")
        // The model is lowercased before the check, so "TapTap-Cloud" matches and "Pixel 7" does
        // not.
        return RoMod.lowercase(Locale.getDefault()).contains("taptap")
    }

    fun isRunInSandbox(): Boolean {
        val value = System.getProperties()["flag_running_in_sandbox"]
        Log.i("XDLogger", "isRunInSandbox result: $value")
        // The check depends only on the property's presence; its value is logged but never
        // examined.
        return value != null
    }

    fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> {
        return impl.checkPaymentLimit(activity, amount)
    }
    // endregion
}
