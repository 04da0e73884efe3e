/*
 * Runs a login for one chosen entry type and reports the final user or error through an optional
 * callback. Authorization types (TAP_TAP, STEAM, APPLE) attach an AuthFragment whose UnionToken
 * goes to unionLogin. Email or phone goes through an OTP task. Both paths then fetch the user
 * profile and reach handleLoginSuccessResult, which saves the user, runs a refund check and only
 * then calls onLoginSuccess. Network failures go through handleLoginErrorResult, which may show an
 * account-specific handler before calling onLoginFailed. A loading toast is shown when a fetch
 * subscribes and dismissed at either end.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.utils.UserManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

/**
 * loginCallback gets exactly one terminal call per routed attempt: a user with a null error on
 * success, or a null user with an error on failure. When it is null, only the logging, logout and
 * store side effects remain.
 */
class LoginModel(private val loginCallback: Callback<XDGUser>? = null) {

    private fun checkIncompleteTransaction4Upload() {
        // In the CN region this returns before any cross-service call. Outside it, an IscException
        // is caught and logged, so a missing payment service never blocks the success flow.
        if (XDConfigManager.getInstance().isRegionTypeCN) return
        try {
            IscServiceManager.service("XDPayment")
                .method("checkIncompleteTransaction4Upload")
                .call()
            XDLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: IscException) {
            XDLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    /**
     * The refund-check callback ignores both its result and its error, so login always continues
     * to onLoginSuccess once the check reports back.
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity, xdgUser: XDGUser) {
        try {
            IscServiceManager.service("XDPayment")
                .method("checkRefundStatusWithUI")
                .call(object : Callback<Boolean> {
                    override fun onCallback(result: Boolean?, error: XDGError?) {
                        onLoginSuccess(activity, xdgUser)
                    }
                })
        } catch (t: IscException) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${t.message}")
            // If the payment service cannot be called at all, login still completes. A missing
            // service therefore does not turn success into failure.
            onLoginSuccess(activity, xdgUser)
        }
    }

    /**
     * The loading toast appears when the chain is subscribed. The raw user-info response is
     * wrapped into an XDGUser, so every login path ends with the same user type.
     */
    private fun fetchUser(activity: Activity?): Single<XDGUser> = AccountApiManager.getUserInfo()
        .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
        .flatMap { Single.just(XDGUser(it)) }

    /**
     * Only loginByType leads here, and it passes only EMAIL or PHONE, so the throwing branch is
     * not reached through that route.
     */
    private fun getOtpLoginTask(type: LoginEntryType): OtpTask<XDAccessToken> = when (type) {
        LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Login)
        LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Login)
        else -> throw IllegalArgumentException("unsupported login type: ${type.getName()}")
    }

    private fun handleLoginErrorResult(activity: Activity, e: NetworkError) {
        // The loading toast is dismissed before any branch, because the branches can open their
        // own dialogs or end in failure.
        TDSToastManager.instance().dismiss()
        when (e.bizCode) {
            // 账号处于注销狀態仅支持恢复账号，其余功能均暂无法使用
            40311 -> {
                // The first lambda ends the login as failed with the original error. The second
                // lambda re-fetches the user and finishes through the normal success path.
                ErrorHandler.handleCancellationCoolingOffPeriodError(activity, e, {
                    onLoginFailed(activity, e.convert2XDGError())
                }) {
                    fetchUser(activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<XDGUser>() {
                            override fun onRequestSuccess(data: XDGUser) {
                                handleLoginSuccessResult(activity, data)
                            }

                            override fun onRequestFailure(networkError: NetworkError) {
                                TDSToastManager.instance().dismiss()
                                onLoginFailed(activity, networkError.convert2XDGError())
                            }
                        })
                }
            }

            // 账号实名认证失败
            40312 -> {
                // Same two-way pattern as the 40311 branch: the first lambda fails with the
                // original error, the second re-fetches the user and completes the login.
                ErrorHandler.handleUnrealNameError(activity, e.errorDataMap, {
                    onLoginFailed(activity, e.convert2XDGError())
                }) {
                    fetchUser(activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetworkObserver<XDGUser>() {
                            override fun onRequestSuccess(data: XDGUser) {
                                handleLoginSuccessResult(activity, data)
                            }

                            override fun onRequestFailure(networkError: NetworkError) {
                                TDSToastManager.instance().dismiss()
                                onLoginFailed(activity, networkError.convert2XDGError())
                            }
                        })
                }
            }

            40021, 40901, 40902 -> {
                // The first lambda is empty, so failure is reported only through the second one.
                ErrorHandler.handleAccountError(activity, e, {}) {
                    onLoginFailed(activity, e.convert2XDGError())
                }
            }

            else -> {
                // Example: bizCode 0 with httpCode 401 falls through to here and produces error
                // 4101, which onLoginFailed then turns into a logout.
                if (HttpURLConnection.HTTP_UNAUTHORIZED == e.httpCode) {
                    onLoginFailed(activity, XDGError(4101, "XD_TOKEN_EXPIRED"))
                } else {
                    onLoginFailed(activity, e.convert2XDGError())
                }
            }
        }
    }

    private fun handleLoginSuccessResult(activity: Activity, user: XDGUser) {
        // The profile response carries no token, so the token already stored globally is attached
        // before the user is saved.
        user.accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken()
        // The login type is read from CloudLogHelper.tempLoginType. If the lookup throws, or
        // yields DEFAULT, the user keeps whatever loginType fields the response set.
        runCatching {
            LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)
        }.onSuccess {
            if (it != LoginEntryType.DEFAULT) {
                user.loginType = it.type
                user.loginTypeEntryName = it.getName()
            }
        }
        // The user is saved before the refund check, so the store already holds the new user while
        // the payment UI runs and when the callback fires.
        GlobalUserStore.INSTANCE.saveXDUser(user)

        checkRefundStatusBeforeLoginSuccess(activity, user)
    }

    private fun onLoginFailed(activity: Activity?, e: XDGError) {
        // Codes 4101, 40311 and 40312 all log the user out with the error message. Any other code
        // leaves the session untouched.
        when (e.code) {
            4101 -> {
                UserManager.logout(activity, e.message ?: "unknown error")
            }

            40311, 40312 -> {
                UserManager.logout(activity, e.message ?: "unknown error")
            }
        }
        if (TapSDKHelper.hasTDSUserClz()) {
            // Example: if detailDebugMsg is "", ifEmpty yields null and the plain message is
            // logged instead.
            LoginLogger.getInstance().loginFailed(e.detailDebugMsg.ifEmpty { null } ?: e.message)
        }
        loginCallback?.onCallback(null, e)
    }

    private fun onLoginSuccess(activity: Activity, user: XDGUser) {
        TDSToastManager.instance().dismiss()
        // The steps run in a set order: dismiss the toast, upload the payment check, send the ad
        // and agreement events, start the token refresh, then mark the user logged in. Only after
        // all of that is the callback invoked.
        checkIncompleteTransaction4Upload()
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(user.id, user.loginTypeEntryName)
        //同意协议log
        user.id?.let { AgreementManager.getInstance().uploadAgreementConfirm(it) }
        // 登录成功后可以开始报事件了
        ADsSdkHelper.checkNeedReportEvents()
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginSuccess()
        }
        // 登录成功后刷新token
        refreshTokenInBackground()

        UserManager.getInstance().setUserLogin(true)
        loginCallback?.onCallback(user, null)
    }

    /**
     * 处理tap等授权需要使用到fragment的场景
     */
    private fun processAuthLogin(activity: Activity?, type: LoginEntryType) {
        // If no auth task exists for the type, the failure becomes error 4098 carrying the
        // exception message.
        runCatching { LoginTaskFactory.createAuthTask(type) }
            .onSuccess {
                // With a null activity or a null fragmentManager, nothing is added and
                // loginCallback is never called.
                if (activity != null) {
                    activity.fragmentManager?.beginTransaction()?.let { trn ->
                        trn.add(AuthFragment.newInstance(it, object : Callback<UnionToken> {
                            override fun onCallback(token: UnionToken?, error: XDGError?) {
                                if (token != null) {
                                    unionLogin(activity, token)
                                } else {
                                    // A missing token with no error still fails, using a generated
                                    // 4098 error that names the type.
                                    onLoginFailed(activity, error ?: XDGError(4098, "${type.getName()} authorize failed"))
                                }
                            }
                        }), "AuthFragment")
                        // On API 24 and above, commitNow adds the fragment synchronously. Older
                        // versions only queue the transaction.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            trn.commitNowAllowingStateLoss()
                        } else {
                            trn.commitAllowingStateLoss()
                        }
                        LoginLogger.getInstance().login2Authorize()
                    }
                }
            }
            .onFailure {
                onLoginFailed(activity, XDGError(4098, it.message))
            }
    }

    /**
     * 处理邮件或手机的场景
     */
    private fun processOtpLogin(activity: Activity?, type: LoginEntryType) {
        // A null activity makes this a no-op with no callback. Otherwise the OTP token step runs
        // first and the user fetch starts only after it succeeds.
        if (activity != null) {
            getOtpLoginTask(type).process(activity)
                .flatMap { fetchUser(activity) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {
                    override fun onRequestSuccess(data: XDGUser) {
                        handleLoginSuccessResult(activity, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleLoginErrorResult(activity, networkError)
                    }
                })
        }
    }

    private fun refreshTokenInBackground() {
        // The refresh is fire-and-forget, and both handlers are deliberately empty.
        AccountApiManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<Any>() {
                // Background refresh; the outcome does not affect the login result
                override fun onRequestSuccess(data: Any) {
                }

                override fun onRequestFailure(networkError: NetworkError) {
                }
            })
    }

    private fun unionLogin(activity: Activity, token: UnionToken) {
        // The token exchange and the profile fetch form one chain, so a failure in either reaches
        // handleLoginErrorResult.
        AccountApiManager.unionLogin(token)
            .doOnSubscribe { TDSToastManager.instance().showLoading(activity) }
            .flatMap { fetchUser(activity) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(user: XDGUser) {
                    handleLoginSuccessResult(activity, user)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleLoginErrorResult(activity, networkError)
                }
            })
    }

    fun loginByType(activity: Activity?, loginType: LoginEntryType) {
        // Routing is by entry type. Anything that is neither an authorization type nor a permitted
        // OTP type fails immediately with 4098.
        when {
            LoginEntryType.TAP_TAP == loginType
                    || LoginEntryType.STEAM == loginType
                    || LoginEntryType.APPLE == loginType -> {
                processAuthLogin(activity, loginType)
            }

            // Because && binds tighter than ||, EMAIL always takes the OTP path, while PHONE does
            // so only outside the CN region. In CN, PHONE falls through to the unsupported branch.
            LoginEntryType.EMAIL == loginType ||
                    LoginEntryType.PHONE == loginType && !XDConfigManager.getInstance().isRegionTypeCN -> {
                processOtpLogin(activity, loginType)
            }

            else -> {
                XDLogger.w("unsupported LoginType: ${loginType.getName()}")
                onLoginFailed(activity, XDGError(4098, "unsupported LoginType: ${loginType.getName()}"))
            }
        }
    }

}

/**
 * Turns a session-token Single into one that emits the given user, first creating a TDS user when
 * needed.
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // The token Single is only subscribed when the TDS user class exists and its id differs from
    // this user's id.
    val newSingle = if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {
        flatMap { result ->
            TapSDKHelper.createTDSUserWithSessionToken(result.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        Single.just(xdgUser)
    }

    return newSingle
}
