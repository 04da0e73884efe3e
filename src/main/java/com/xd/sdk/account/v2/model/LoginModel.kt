/*
 * Runs one login attempt from the chosen entry type through to the result on loginCallback.
 * loginByType sends email, and phone outside the CN region, to an OTP task, and sends TapTap,
 * Steam or Apple to an AuthFragment that yields a UnionToken for unionLogin. Both paths then load
 * the user profile with fetchUser. Success goes through handleLoginSuccessResult, an optional
 * refund check and onLoginSuccess. Failures go through handleLoginErrorResult and onLoginFailed.
 * The only per-instance state is the callback; user and token persistence is shared through
 * GlobalUserStore.
 */
package com.xd.sdk.account.v2.model

import android.app.Activity
import android.os.Build

import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.entity.RefreshToken
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.ErrorHandler
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.AgreementManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection.HTTP_UNAUTHORIZED

/**
 * loginCallback is optional and always invoked with a safe call, so when it is null every success
 * and failure is silently dropped.
 */
internal class LoginModel(private val loginCallback: Callback<XDGUser>? = null) {

    /**
     * Only PHONE and EMAIL map to an OtpLoginImpl with their Login OTP type. Any other type throws
     * IllegalArgumentException, and processOtpLogin does not catch it, so callers must filter
     * first as loginByType does.
     */
    private fun getOtpLoginTask(loginType: LoginEntryType): OtpTask<XDAccessToken> {
        return when (loginType) {
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Login)
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Login)
            else -> throw IllegalArgumentException("unsupported login type: ${loginType.getName()}")
        }
    }

    private fun processOtpLogin(aty: Activity?, loginType: LoginEntryType) {
        // A null activity ends the flow here without calling loginCallback.
        aty ?: return
        val task = getOtpLoginTask(loginType)
        // Whatever the OTP step and the profile request produce reaches handleLoginSuccessResult
        // on success or handleLoginErrorResult on any NetworkError.
        task.process(aty)
            .flatMap { fetchUser(aty) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(data: XDGUser) {
                    handleLoginSuccessResult(aty, data)
                }

                override fun onRequestFailure(reason: NetworkError) {
                    handleLoginErrorResult(aty, reason)
                }
            })
    }

    private fun processAuthLogin(activity: Activity?, loginType: LoginEntryType) {
        // Only task creation is inside runCatching; if the factory throws, its message is reported
        // as error 60001.
        kotlin.runCatching {
            LoginTaskFactory.createAuthTask(loginType)
        }.onSuccess { task ->
            if (activity != null) {
                // The AuthFragment is added under the tag "AuthFragment" to the platform fragment
                // manager; if that manager is null, nothing is committed or logged.
                activity.fragmentManager?.beginTransaction()?.apply {
                    add(AuthFragment.newInstance(task, object : AuthFragment.AuthCallback {
                        override fun onAuthSuccess(unionToken: UnionToken) {
                            XDLogger.i("${loginType.getName()} Login Success")
                            LoginLogger.getInstance().login2AuthorizeSuccess()
                            // The UnionToken from the third-party step is exchanged by unionLogin
                            // before the user is loaded.
                            unionLogin(activity, unionToken)
                        }

                        override fun onAuthError(exception: LoginException) {
                            XDLogger.i("${loginType.getName()} Login Failed: ${exception.message}")
                            LoginLogger.getInstance().login2AuthorizeFailed(exception.message)
                            // Every auth error becomes 60001 and bypasses handleLoginErrorResult,
                            // so none of its account-error handling applies here.
                            onLoginFailed(activity, XDGError(60001, exception.message))
                        }
                    }), "AuthFragment")
                    // commitNowAllowingStateLoss exists only from API 24, so older devices fall
                    // back to the asynchronous commit. Both variants avoid the exception a commit
                    // after state saving would throw.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        commitNowAllowingStateLoss()
                    } else {
                        commitAllowingStateLoss()
                    }
                    LoginLogger.getInstance().login2Authorize()
                }
            }
        }.onFailure {
            onLoginFailed(activity, XDGError(60001, it.message))
        }
    }

    /**
     * Sends the union token to the server and then loads the profile. The result handlers are the
     * same as on the OTP path.
     */
    private fun unionLogin(activity: Activity, token: UnionToken) {
        AccountApiManager.unionLogin(token)
            .doOnSubscribe { showLoading(activity) }
            .flatMap { fetchUser(activity) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(data: XDGUser) {
                    handleLoginSuccessResult(activity, data)
                }

                override fun onRequestFailure(reason: NetworkError) {
                    handleLoginErrorResult(activity, reason)
                }

            })
    }

    /**
     * Attaches a showLoading call for the activity. Both result handlers rely on
     * LoadingManager.dismissLoading to clear it.
     */
    private fun fetchUser(activity: Activity): Single<XDGUser> {
        return AccountApiManager.getUserInfo()
            .doOnSubscribe { showLoading(activity) }
    }

    private fun handleLoginErrorResult(activity: Activity, errorResult: NetworkError) {
        // Loading is dismissed before any branch, so the error dialogs below never appear over the
        // spinner.
        LoadingManager.dismissLoading()
        when (errorResult.bizCode) {
            // The first handler passed to handleAccountError is empty; only the second one reports
            // the failure.
            40901,
            40902,
            40021 -> {
                // 帐号异常处理
                ErrorHandler.handleAccountError(
                    activity,
                    errorResult,
                    {}
                ) {
                    onLoginFailed(activity, errorResult.convert2XDGError())
                }
            }
            40311 -> {
                // 账号注销降温期
                ErrorHandler.handleCancellationCoolingOffPeriodError(activity, errorResult, {
                    onLoginFailed(activity, errorResult.convert2XDGError())
                }) {
                    fetchUser(activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<XDGUser>() {
                            override fun onRequestSuccess(data: XDGUser) {
                                handleLoginSuccessResult(activity, data)
                            }

                            override fun onRequestFailure(reason: NetworkError) {
                                handleLoginErrorResult(activity, reason)
                            }
                        })
                }
            }
            40312 -> {
                // 未实名认证
                ErrorHandler.handleUnrealNameError(activity, errorResult.errorDataMap, {
                    onLoginFailed(activity, errorResult.convert2XDGError())
                }) {
                    fetchUser(activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<XDGUser>() {
                            override fun onRequestSuccess(data: XDGUser) {
                                handleLoginSuccessResult(activity, data)
                            }

                            override fun onRequestFailure(reason: NetworkError) {
                                handleLoginErrorResult(activity, reason)
                            }
                        })
                }
            }
            else -> {
                // http code 401 视为 token 过期
                if (HTTP_UNAUTHORIZED == errorResult.httpCode) {
                    // For example, httpCode 401 with an unlisted bizCode becomes 62002, and
                    // onLoginFailed then calls UserManager.logout.
                    onLoginFailed(activity, XDGError(62002, "XD_TOKEN_EXPIRED"))
                    return
                }

                onLoginFailed(activity, errorResult.convert2XDGError())
            }
        }
    }

    /**
     * Runs without blocking the login; a failure is only logged and leaves the stored token
     * unchanged.
     */
    private fun refreshTokenInBackground() {
        AccountApiManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<RefreshToken>() {
                override fun onRequestSuccess(response: RefreshToken) {
                    XDLogger.i("refreshToken success")
                    val refreshToken = response.token
                    // The new token is kept only when it is non-null and isUpdated is true. When
                    // isUpdated is false, the stored token stays as it was.
                    val updatedToken = refreshToken?.takeIf { response.isUpdated }
                    updatedToken?.let {
                        GlobalUserStore.INSTANCE.saveAccessToken(it)
                        // The current user's copy is updated too, so the stored token and the
                        // stored user's token match.
                        GlobalUserStore.INSTANCE.getCurrentXDUser()?.let { currentUser ->
                            currentUser.accessToken = it
                            GlobalUserStore.INSTANCE.saveXDUser(currentUser)
                        }
                    }
                }

                override fun onRequestFailure(reason: NetworkError) {
                    XDLogger.e("refreshToken failed: ${reason.message}")
                }
            })
    }

    /**
     * 处理登录成功结果
     */
    private fun handleLoginSuccessResult(activity: Activity, response: XDGUser) {
        // The saved user always carries the token currently held in GlobalUserStore, whatever the
        // profile response contained.
        response.accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken()
        runCatching {
            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
        }.onSuccess {
            // When the name resolves to DEFAULT or the lookup throws, the login type fields keep
            // the values from the response.
            if (it != LoginEntryType.DEFAULT) {
                response.setLoginType(it.type)
                response.setLoginTypeEntryName(it.getName())
            }
        }

        // 先保存用户信息
        GlobalUserStore.INSTANCE.saveXDUser(response)

        // 检查退款状态后再完成登录成功处理
        checkRefundStatusBeforeLoginSuccess(activity, response)
    }

    /**
     * 检查退款状态后再完成登录成功处理
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity, response: XDGUser) {
        // CN 环境不需要检查退款状态，直接调用 onLoginSuccess
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            onLoginSuccess(activity, response)
            return
        }

        try {
            // The payment service is looked up by name. Its Boolean result is ignored, and
            // onLoginSuccess runs whether the callback fires or the lookup throws.
            val xdgPayment = IscServiceManager.getService("XDPaymentGlobal")
            val checkRefundStatusMethod = xdgPayment.getMethod("checkRefundStatusWithUI")

            checkRefundStatusMethod.call(activity, Callback<Boolean> { _, _ ->
                // 无论是否有退款需要处理，都继续执行登录成功的处理流程
                onLoginSuccess(activity, response)
            })

        } catch (e: Exception) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${e.message}")
            // 即使检查退款状态失败，也继续执行登录成功处理
            onLoginSuccess(activity, response)
        }
    }

    /**
     * 处理登录成功后的后续逻辑
     */
    private fun onLoginSuccess(activity: Activity, response: XDGUser) {
        // The user is already saved when this runs, but loginCallback only hears of success after
        // the compliance step below.
        LoadingManager.dismissLoading()
        checkIncompleteTransaction4Upload()
        LoginLogger.getInstance().loginSuccess()
        // log login event with uniqueID
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(response.id, response.loginTypeEntryName)
        // The agreement confirmation is uploaded only when the user has a non-null id.
        response.id?.let {
            AgreementManager.instance.uploadAgreementConfirm(it)
        }
        ADsSdkHelper.checkNeedReportEvents()
        refreshTokenInBackground()
        // A null id is passed as an empty string.
        TapComplianceHelper.startup(activity, response.id.orEmpty()) {
            it.onSuccess { _ ->
                EventTrackerManager.setUserId(response.id)
                UserManager.getInstance().setUserLogin(true)
                loginCallback?.onCallback(response, null)
            }
            it.onFailure { e ->
                // clear user info when compliance check failed
                GlobalUserStore.INSTANCE.logout()
                TDSXDGAuthorizationComponent.clearToken()
                loginCallback?.onCallback(
                    null,
                    XDGError(60001, "check compliance status failed: ${e.message}")
                )
            }
        }
    }

    /**
     * Skipped in the CN region. Any exception is only logged, so the login flow never depends on
     * this call.
     */
    private fun checkIncompleteTransaction4Upload() {
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }

        try {
            val xdgPayment = IscServiceManager.getService("XDPaymentGlobal")
            val checkIncompleteTransaction4Upload = xdgPayment.getMethod("checkIncompleteTransaction4Upload")

            // 调用方法，无参数
            checkIncompleteTransaction4Upload.call()
            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: Exception) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    /**
     * 登录失败
     */
    private fun onLoginFailed(activity: Activity?, error: XDGError) {
        // These codes also log the user out, passing the error message, before the callback
        // reports the failure.
        when (error.code) {
            40311,
            40312,
            62002 -> {
                UserManager.logout(activity, error.message.orEmpty())
            }
        }
        // detailDebugMsg is logged when it is non-empty; otherwise the plain message is used.
        LoginLogger.getInstance().loginFailed(error.detailDebugMsg.takeIf { it.isNotEmpty() } ?: error.message)
        loginCallback?.onCallback(null, error)
    }

    /**
     * 登录入口
     */
    fun loginByType(activity: Activity?, loginType: LoginEntryType) {
        // && binds tighter than ||, so EMAIL always takes the OTP path while PHONE does so only
        // outside CN. A PHONE login in CN therefore falls through to the 62001 failure.
        if (LoginEntryType.EMAIL == loginType || LoginEntryType.PHONE == loginType && !XDConfigManager.getInstance().isRegionTypeCN) {
            processOtpLogin(activity, loginType)
            return
        }

        // TapTap, Steam and Apple are the only types sent to the authorization flow.
        if (LoginEntryType.TAP_TAP == loginType || LoginEntryType.STEAM == loginType || LoginEntryType.APPLE == loginType) {
            processAuthLogin(activity, loginType)
            return
        }

        // Any other type is logged and reported as 62001 without starting a request.
        XDLogger.w("unsupported LoginType: ${loginType.getName()}")
        onLoginFailed(
            activity,
            XDGError(62001, "unsupported LoginType: ${loginType.getName()}")
        )
    }
}
