/*
 * Builds one cloud-log record for each login step and hands it to CloudLogHelper. Every public
 * method ends in the private logEvent pair. The vararg form puts each key and value pair (null as
 * an empty string) onto a base set holding the tag and the current event session id. The final
 * form stamps a logid and the event name before sending. The session id is shared by every event
 * until logout, and the two counters only grow, feeding the older phone screen's SMS events.
 */
package com.xd.sdk.account.analytics

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import java.util.UUID

/**
 * Sends the login events to the cloud log, all under the current login's event session id.
 */
class LoginLogger {
    /**
     * Random id for each login. Every event reads it, and only logout replaces it, so all events
     * between two logouts share it.
     */
    private var eventSessionId: String = UUID.randomUUID().toString()
    /**
     * Sends counted by increaseCodeSendCount and reported as the times of the SMS send events. It
     * starts at zero and only grows, so a third counted send logs times 3.
     */
    private var codeSendCount = 0
    /**
     * Checks counted by increaseCodeVerifyCount and reported as the times of the SMS verify
     * events.
     */
    private var codeVerifyCount = 0

    /**
     * Returns the id in use now. It changes after each logout, so a value read earlier will not
     * match later events.
     */
    fun getEventSessionId(): String = eventSessionId

    fun loginPreLoginSuccess() {
        logEvent("sdklogin_prelogin_success", generateCloudLogProperties())
    }

    fun loginPreLoginFailed(reason: String?) {
        val props = generateCloudLogProperties()
        // A null reason is logged as an empty string, so the key is always present.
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
        // Renewed only after the logout event is sent, so logout still carries the session it ends
        // and the next login starts a fresh one.
        eventSessionId = UUID.randomUUID().toString()
    }

    fun loginAntiAddictionStartup() {
        logEvent("sdklogin_anti_addiction_startup", generateCloudLogProperties())
    }

    fun loginAntiAddictionResult(code: Int, reason: String, extra: String?) {
        val props = generateCloudLogProperties()
        // Properties are set as strings, so the numeric code is converted first.
        props.set("code", code.toString())
        props.set("reason", reason)
        props.set("extra", extra ?: "")
        logEvent("sdklogin_anti_addiction_result", props)
    }

    fun login2Authorize() = logEvent("sdklogin_to_authorize")

    fun login2AuthorizeSuccess() = logEvent("sdklogin_authorize_success")

    /**
     * A null reason becomes an empty string in the vararg logEvent.
     */
    fun login2AuthorizeFailed(reason: String?) = logEvent("sdklogin_authorize_fail", "reason" to reason)

    fun taptapAuthorizeConfirmPage() = logEvent("sdklogin_taptap_authorize_confirm_page")

    fun continueTapTapWebLoginPage(type: String, reason: String?) =
        logEvent("sdklogin_continue_taptap_web_login_page", "type" to type, "reason" to reason)

    fun phoneBtnClick(type: String) = logEvent("sdklogin_phone_button_click", "type" to type)

    fun emailBtnClick(type: String) = logEvent("sdklogin_email_button_click", "type" to type)

    fun captchaPage(scene: String, times: Int) = logEvent("sdklogin_captcha_page", "scene" to scene, "times" to times.toString())

    fun captchaSuccess(scene: String, times: Int) = logEvent("sdklogin_captcha_success", "scene" to scene, "times" to times.toString())

    fun mobileOtpSendSuccess(times: Int) = logEvent("sdklogin_mobile_otp_send_success", "times" to times.toString())

    fun mobileOtpSendFailed(times: Int, reason: String) =
        logEvent("sdklogin_mobile_otp_send_fail", "times" to times.toString(), "reason" to reason)

    fun emailOtpSendSuccess(times: Int) = logEvent("sdklogin_email_otp_send_success", "times" to times.toString())

    fun emailOtpSendFailed(times: Int, reason: String) =
        logEvent("sdklogin_email_otp_send_fail", "times" to times.toString(), "reason" to reason)

    fun mobileOtpVerifySuccess(times: Int) = logEvent("sdklogin_mobile_otp_verify_success", "times" to times.toString())

    fun mobileOtpVerifyFailed(times: Int, reason: String) =
        logEvent("sdklogin_mobile_otp_verify_fail", "times" to times.toString(), "reason" to reason)

    fun emailOtpVerifySuccess(times: Int) = logEvent("sdklogin_email_otp_verify_success", "times" to times.toString())

    fun emailOtpVerifyFailed(times: Int, reason: String) =
        logEvent("sdklogin_email_otp_verify_fail", "times" to times.toString(), "reason" to reason)

    fun smsLoginPage(areaCode: String, phone: String) = logEvent("sdklogin_sms_login_page", "area_code" to areaCode, "phone" to phone)

    fun emailLoginPage() = logEvent("sdklogin_email_login_page")

    // The older phone screen counts its own sends and checks, then logs them as the SMS events.
    fun increaseCodeSendCount() { codeSendCount++ }

    /**
     * Reports the counter as it stands, so increaseCodeSendCount must run first to count this
     * attempt. A send logged before any increase shows times 0.
     */
    fun codeSendSuccess() = mobileOtpSendSuccess(codeSendCount)

    fun codeSendFailed(reason: String) = mobileOtpSendFailed(codeSendCount, reason)

    fun increaseCodeVerifyCount() { codeVerifyCount++ }

    fun codeVerifySuccess() = mobileOtpVerifySuccess(codeVerifyCount)

    fun codeVerifyFailed(reason: String) = mobileOtpVerifyFailed(codeVerifyCount, reason)

    fun codeInputPage() = logEvent("sdklogin_code_input_page")

    /**
     * Int overload that logs the type's decimal text through the String version.
     */
    fun phoneBtnClick(type: Int) = phoneBtnClick(type.toString())

    private fun logEvent(name: String, vararg values: Pair<String, String?>) {
        val props = generateCloudLogProperties()
        // Null values become empty strings, so every listed key appears in the record.
        values.forEach { (key, value) -> props.set(key, value ?: "") }
        logEvent(name, props)
    }

    private fun generateCloudLogProperties(): CloudLogProperties {
        val props = CloudLogProperties()
        props.set("tag", LOG_TAG)
        props.set("event_session_id", eventSessionId)
        return props
    }

    private fun logEvent(name: String, props: CloudLogProperties) {
        // The logid joins the session id, the event name and the current millisecond time. For
        // example, session abc, event sdklogin_success at time 1000 gives abcsdklogin_success1000.
        props.set("logid", eventSessionId + name + System.currentTimeMillis())
        props.set("name", name)
        CloudLogHelper.logEvent(props)
    }

    companion object {
        private const val LOG_TAG = "sdklogin"
        /**
         * Created lazily and synchronized, so getInstance from any thread returns the one shared
         * logger and its session id.
         */
        private val sInstance: LoginLogger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginLogger() }

        @JvmStatic
        fun getInstance(): LoginLogger = sInstance
    }
}
