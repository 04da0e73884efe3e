package com.xd.sdk.account.analytics

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties

/**
 * Sends the login events to the cloud log, all under the current login's event session id.
 */
class LoginLogger {
    private var eventSessionId: String = ""

    fun getEventSessionId(): String = eventSessionId

    fun loginPreLoginSuccess() {
        logEvent("sdklogin_prelogin_success", generateCloudLogProperties())
    }

    fun loginPreLoginFailed(reason: String?) {
        val props = generateCloudLogProperties()
        props.set("reason", reason ?: "")
        logEvent("sdklogin_prelogin_fail", props)
    }

    fun loginRiskSuccess(reason: String?) {
        val props = generateCloudLogProperties()
        props.set("reason", reason ?: "")
        logEvent("sdklogin_risk_success", props)
    }

    fun loginSuccess() {
        logEvent("sdklogin_success", generateCloudLogProperties())
    }

    fun loginFailed(reason: String?) {
        val props = generateCloudLogProperties()
        props.set("reason", reason ?: "")
        logEvent("sdklogin_fail", props)
    }

    fun logout(logoutType: String) {
        val props = generateCloudLogProperties()
        props.set("logout_type", logoutType)
        logEvent("sdklogin_logout", props)
    }

    fun loginAntiAddictionStartup() {
        logEvent("sdklogin_anti_addiction_startup", generateCloudLogProperties())
    }

    fun loginAntiAddictionResult(code: Int, reason: String, extra: String?) {
        val props = generateCloudLogProperties()
        props.set("code", code.toString())
        props.set("reason", reason)
        props.set("extra", extra ?: "")
        logEvent("sdklogin_anti_addiction_result", props)
    }

    private fun generateCloudLogProperties(): CloudLogProperties {
        val props = CloudLogProperties()
        props.set("tag", LOG_TAG)
        props.set("event_session_id", eventSessionId)
        return props
    }

    private fun logEvent(name: String, props: CloudLogProperties) {
        props.set("logid", eventSessionId + name + System.currentTimeMillis())
        props.set("name", name)
        CloudLogHelper.logEvent(props)
    }

    companion object {
        private const val LOG_TAG = "sdklogin"
        private val sInstance: LoginLogger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginLogger() }

        @JvmStatic
        fun getInstance(): LoginLogger = sInstance
    }
}
