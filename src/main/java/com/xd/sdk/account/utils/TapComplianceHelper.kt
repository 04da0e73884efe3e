/*
 * Runs the TapTap anti-addiction check only when the configured region is CN; in other regions
 * login succeeds at once and the payment, callback and exit calls do nothing. startup stores the
 * caller's result callback and starts the check, and registerCallback routes each
 * AntiAddictionCode the wrapper reports into handleComplianceResult. That handler settles the
 * pending login through sendLoginProcessComplianceResult, which fires the stored callback once and
 * then clears it. When no login is pending, SwitchAccount and Exited codes log out the current
 * user from the top activity instead. Codes reach the handler only after registerCallback has run.
 */
package com.xd.sdk.account.utils

import android.app.Activity

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

import io.reactivex.Single

object TapComplianceHelper {

    /**
     * Pending login callback. It is set by startup and cleared by the first result sent for it.
     * SwitchAccount and Exited check whether it is null to tell a login in progress from an
     * already active session.
     */
    private var loginProcessComplianceResult: ((Result<Boolean>) -> Unit)? = null

    fun startup(activity: Activity, userId: String, complianceResult: (Result<Boolean>) -> Unit) {
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            complianceResult.invoke(Result.success(true))
            return
        }
        LoginLogger.getInstance().loginAntiAddictionStartup()
        // Stored before the check starts, so a code the wrapper reports during startup can find
        // it.
        loginProcessComplianceResult = complianceResult
        TapSDKWrapper.startAntiAddiction(activity, userId, complianceResult)
    }

    fun registerCallback() {
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        TapSDKWrapper.registerAntiAddictionCallback { code, extra ->
            handleComplianceResult(code, extra)
        }
    }

    /**
     * 判断是否允许支付
     */
    fun checkPaymentEnable(activity: Activity, amount: Int): Single<Boolean> {
        // Payment is allowed without asking the wrapper if any of these holds: the region is not
        // CN, the anti-addiction config is disabled, or purchaseCheck is off.
        if (!XDConfigManager.getInstance().isRegionTypeCN()
            || XDConfigManager.getInstance().getAntiConfig().enable.not()
            || XDConfigManager.getInstance().getAntiConfig().purchaseCheck.not()
        ) {
            // 区服非国内RegionType.CN 不校验，支付权限
            // 关闭防沉迷 不校验
            // 关闭支持校验支付权限 不校验
            return Single.just(true)
        }
        XDLogger.i("check payment enable, amount: $amount")
        // The returned Single comes straight from the wrapper's limit check for this amount.
        return TapSDKWrapper.checkPaymentLimit(activity, amount)
    }

    fun exit() {
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            return
        }
        TapSDKWrapper.exitAntiAddiction()
    }

    private fun handleComplianceResult(code: AntiAddictionCode, extra: Map<String, Any?>?) {
        XDLogger.i("onComplianceResult code: $code, extra: $extra")
        when (code) {
            is AntiAddictionCode.LoginSuccess -> {
                sendLoginProcessComplianceResult(Result.success(true), code.code, extra)
            }

            is AntiAddictionCode.AgeLimit -> {
                val antiConfig = XDConfigManager.getInstance().getAntiConfig()
                val topActivity = LifeUtil.getTopActivity()
                // The dialog is shown only when a top activity with a fragment manager exists.
                // Otherwise nothing is shown, and the pending login is not settled here.
                topActivity?.fragmentManager?.let {
                    // Empty config texts fall back to the built-in defaults, and the content is
                    // rendered as HTML. The confirm and close buttons both fail the login with
                    // "age_limit".
                    val dialog = XDCommonDialog.newInstance(
                        title = antiConfig.ageLimitTitle.takeIf { it.isNotEmpty() } ?: "游戏健康提醒",
                        content = antiConfig.ageLimitContent.takeIf { it.isNotEmpty() } ?:
                                "您当前年龄<font color=\"#FF8156\"><b>未达到游戏适龄标准</b></font>。根据中国《未成年人网络保护条例》及相关法律法规，未达到游戏适龄标准的未成年人无法访问或体验对应游戏。",
                        contentTextSupportHtmlFormat = true,
                        rightButtonText = antiConfig.ageLimitConfirm.takeIf { it.isNotEmpty() } ?: "返回登录界面",
                        rightButtonClickFunc = {
                            sendLoginProcessComplianceResult(Result.failure(
                                LoginException.ThirdPartyAuthException("age_limit")
                            ), code.code, extra)
                            false
                        },
                        closeButtonClickFunc = {
                            sendLoginProcessComplianceResult(Result.failure(
                                LoginException.ThirdPartyAuthException("age_limit")
                            ), code.code, extra)
                        }
                    )
                    dialog.show(it, "XDCommonDialog")
                }
            }

            is AntiAddictionCode.RealNameStop -> {
                sendLoginProcessComplianceResult(Result.failure(
                    LoginException.ThirdPartyAuthException("real_name_stop")
                ), code.code, extra)
            }

            is AntiAddictionCode.SwitchAccount -> {
                // If a login is pending, it fails with "switch_account". Otherwise the signed-in
                // session is logged out with reason SWITCH_ACCOUNT, but only if a top activity
                // exists.
                loginProcessComplianceResult?.let {
                    sendLoginProcessComplianceResult(Result.failure(
                        LoginException.ThirdPartyAuthException("switch_account")
                    ), code.code, extra)
                } ?: run {
                    // 账号切换，退出登录
                    LifeUtil.getTopActivity()?.let {
                        UserManager.logout(it, "SWITCH_ACCOUNT", true)
                    }
                }
            }

            is AntiAddictionCode.Exited -> {
                // Same split as SwitchAccount: a pending login fails with "exited", and an active
                // session is logged out with reason COMPLIANCE_EXIT.
                loginProcessComplianceResult?.let {
                    sendLoginProcessComplianceResult(Result.failure(
                        LoginException.ThirdPartyAuthException("exited")
                    ), code.code, extra)
                } ?: run {
                    LifeUtil.getTopActivity()?.let {
                        UserManager.logout(it, "COMPLIANCE_EXIT", true)
                    }
                }
            }

            is AntiAddictionCode.DurationLimit,
            is AntiAddictionCode.PeriodRestrict -> {
                // 不需要处理
            }

            is AntiAddictionCode.InvalidClientOrNetworkError -> {
                sendLoginProcessComplianceResult(Result.failure(
                    LoginException.ThirdPartyAuthException("invalid_client_or_network_error")
                ), code.code, extra)
            }

            is AntiAddictionCode.Unknown -> {
                // 不需要处理
            }
        }
    }

    /**
     * Success logs the code with empty message and extra. Failure logs the exception message, or
     * "Unknown error" if it has none, plus extra as JSON, or null when extra is null.
     */
    private fun sendLoginProcessComplianceResult(result: Result<Boolean>, code: Int, extra: Map<String, Any?>?) {
        loginProcessComplianceResult?.invoke(result)
        // Cleared after invoking, so later codes cannot settle the same login twice. They also
        // take the logout branch in SwitchAccount and Exited.
        loginProcessComplianceResult = null
        result.onSuccess {
            LoginLogger.getInstance().loginAntiAddictionResult(code, "", "")
        }
        result.exceptionOrNull()?.let {
            val errorMsg = it.message ?: "Unknown error"
            LoginLogger.getInstance().loginAntiAddictionResult(code, errorMsg, extra?.let { GsonUtils.obj2Json(extra) })
        }
    }
}
