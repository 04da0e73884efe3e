/*
 * Binds another account type to the currently logged-in user and reports the outcome through an
 * optional result callback. bindByType is the entry point: it checks the type, then network and
 * login state, then routes email or phone to an OTP task and third-party providers to an
 * AuthFragment-based authorization. A successful authorization continues into a server-side union
 * bind request. Every path ends in handleBindResultSuccess or handleBindResultFailed, which map
 * the result onto onBindSuccess or onBindFailed. A successful bind also adds the type's name to
 * the cached user's bound-account list.
 */
package com.xd.sdk.account.v2.model

import android.app.Activity
import android.content.Context
import android.os.Build
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.bean.BindStatusBean
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.LoginEntriesHelper
import com.xd.sdk.account.v2.base.OtpTask
import com.xd.sdk.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.otp.OtpLoginImpl
import com.xd.sdk.account.v2.ui.AuthFragment
import com.xd.sdk.account.v2.ui.otp.EmailOtpType
import com.xd.sdk.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * When callback is null, every success and failure is still computed and failures are logged, but
 * nothing is reported to a caller.
 */
class BindModel(
    private val callback: XDGBindResultCallback? = null
) {

    /**
     * 获取Otp类型的绑定任务。理论上不支持手机和邮箱之外的任务。
     */
    private fun getOtpBindTask(type: LoginEntryType): OtpTask<BindStatusBean> {
        // Only EMAIL and PHONE produce a task; bindByType routes nothing else here, so the throw
        // is reached only by a direct call with another type.
        return when (type) {
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Binding)
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Binding)
            else -> throw IllegalArgumentException("Invalid Otp bind type.")
        }
    }

    /**
     * 处理Bind过程中抛出的异常。
     */
    private fun handleBindResultFailed(e: Throwable) {
        val context = LifeUtil.getApp()
        // The branches are checked in order, so a cancel is reported as 60010 even when offline.
        // Any other error raised while the network is down becomes 60040, even if it is a
        // NetworkError.
        when {
            // Cancel Exception.
            e is LoginException.CancelException -> onBindFailed(
                XDGError(
                    60010,
                    Res.getStringValue(context, "tds_cancel_bind")
                )
            )
            // 没有网络连接，优先判断是否有网络连接
            !NetworkUtils.isNetworkAvailable(context) -> onBindFailed(
                XDGError(
                    60040,
                    Res.getStringValue(context, "tds_network_error_safe_retry")
                )
            )
            // 其他网络异常
            e is NetworkError -> onBindFailed(e.convert2XDGError())

            else -> onBindFailed(XDGError(60001, e.message))
        }
    }

    /**
     * 处理Bind过程中没有抛出异常的各种情况。
     */
    private fun handleBindResultSuccess(type: LoginEntryType, bean: BindStatusBean) {
        // A response without an exception can still mean failure: a false status is turned into
        // error 60001 with a localized reason naming the account type.
        if (bean.isStatus) {
            updateUserInfo(type)
            onBindSuccess()
        } else {
            // Type value -100 skips the name lookup, and an unknown type gives a null lookup. Both
            // fall back to an empty name in the message.
            val name = if (-100 != type.type) {
                LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName() ?: ""
            } else {
                ""
            }
            // 后台将bean.isStatus返回了false，视为绑定失败
            onBindFailed(
                XDGError(
                    60001,
                    Res.getStringValue(LifeUtil.getApp(), "tds_bind_error_reason_format", name)
                )
            )
        }
    }

    /**
     * Every failure path funnels through here, so each reported failure is also logged.
     */
    private fun onBindFailed(e: XDGError) {
        XDLogger.e("onBindFailed: ${e.message}")
        callback?.onBindResult(false, e)
    }

    private fun onBindSuccess() {
        callback?.onBindResult(true, null)
    }


    /**
     * 执行第三方账号的授权任务。
     * @param activity 用于开启第三方授权页的Activity
     * @param type 授权的目标
     */
    private fun processAuthBind(activity: Activity?, type: LoginEntryType) {
        // If the factory throws for this type, the exception message is reported as error 60001
        // without any UI being opened.
        runCatching { LoginTaskFactory.createAuthTask(type) }
            .onSuccess { authTask ->
                activity ?: return
                activity.fragmentManager?.beginTransaction()?.apply {
                    add(AuthFragment.newInstance(authTask, object : AuthFragment.AuthCallback {
                        // Authorization only yields a token; the binding itself is finished by
                        // unionBind.
                        override fun onAuthSuccess(unionToken: UnionToken) {
                            XDLogger.i("${type.getName()} Bind Success")
                            unionBind(activity, unionToken, type)
                        }

                        override fun onAuthError(exception: LoginException) {
                            handleBindResultFailed(exception)
                        }
                    }), "AuthFragment")
                    // commitNowAllowingStateLoss exists on the platform FragmentManager only from
                    // API 24. Older devices get an asynchronous commit, so the fragment attaches
                    // later.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        commitAllowingStateLoss()
                    } else {
                        commitNowAllowingStateLoss()
                    }
                    LoginLogger.getInstance().login2Authorize()
                }
            }
            .onFailure { onBindFailed(XDGError(60001, it.message)) }
    }

    private fun processOtpBind(activity: Activity?, bindType: LoginEntryType) {
        // A null activity returns without invoking the callback.
        activity ?: return
        getOtpBindTask(bindType)
            .process(activity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BindStatusBean> {
                // The Disposable is not kept, so the OTP flow cannot be cancelled from here and
                // runs until it succeeds or errors.
                override fun onSubscribe(d: Disposable) {}
                // The OTP task runs on the io scheduler, and both outcomes are delivered on the
                // main thread, where the callback is invoked.
                override fun onError(e: Throwable) = handleBindResultFailed(e)
                override fun onSuccess(t: BindStatusBean) =
                    handleBindResultSuccess(type = bindType, bean = t)
            })
    }

    private fun unionBind(activity: Activity, token: UnionToken, bindType: LoginEntryType) {
        // The loading indicator appears on subscription. doFinally dismisses it on both success
        // and failure, so it never stays on screen after the request ends.
        AccountApiManager.unionBind(token)
            .doOnSubscribe {
                showLoading(activity)
            }
            .doFinally {
                LoadingManager.dismissLoading()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<BindStatusBean>() {
                override fun onRequestSuccess(data: BindStatusBean) = handleBindResultSuccess(type = bindType, bean = data)
                override fun onRequestFailure(networkError: NetworkError) = handleBindResultFailed(networkError)
            })
    }

    private fun updateUserInfo(type: LoginEntryType) {
        GlobalUserStore.INSTANCE.getCurrentXDUser()?.let {
            // Only a non-empty list is updated. A null or empty list is left untouched, so the new
            // type is not recorded for such a user.
            val boundAccounts = it.boundAccounts?.takeIf { it.isNotEmpty() }
            if (boundAccounts != null) {
                val boundAccountTypeName = if (-100 != type.type) {
                    LoginEntriesHelper.getLoginEntryTypeByType(type.type)?.getName() ?: ""
                } else {
                    ""
                }
                var exists = false
                // The match ignores case, so an existing "TapTap" entry blocks adding "taptap".
                for (s in boundAccounts) {
                    if (boundAccountTypeName.equals(s, ignoreCase = true)) {
                        exists = true
                        break
                    }
                }
                // For example, list ["tap"] with name "Apple" finds no match and appends "apple".
                // The user is then saved back to the store. An empty name, from type -100 or an
                // unknown type, is never added.
                if (!exists && boundAccountTypeName.isNotEmpty()) {
                    boundAccounts.add(boundAccountTypeName.lowercase(Locale.US))
                    it.boundAccounts = boundAccounts
                    GlobalUserStore.INSTANCE.saveXDUser(it)
                }
            }
        }
    }

    /**
     * Binding的入口校验。
     * @return true表示绑定类型有效，false表示不需要继续执行下一步。
     */
    private fun validateBindType(type: LoginEntryType): Boolean {
        // DEFAULT and GUEST both fail with code 62001 and stop the bind. Every other type passes
        // on to the status check.
        when (type) {
            LoginEntryType.DEFAULT -> onBindFailed(XDGError(62001, "can't bind Default type."))
            LoginEntryType.GUEST -> onBindFailed(XDGError(62001, "Guest is not supported to bind."))
            else -> return true
        }
        return false
    }

    private fun validateStatus(activity: Activity?): Boolean {
        val context: Context? = activity

        // Connectivity is checked before login state. Offline with no user therefore reports
        // 60040, not 60003.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 优先判断是否有网络连接
            onBindFailed(
                XDGError(
                    60040,
                    Res.getStringValue(context, "tds_network_error_safe_retry")
                )
            )
            return false
        }

        // Binding needs an existing user; without one the request fails with 60003.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            onBindFailed(XDGError(60003, "Please Login First."))
            return false
        }
        return true
    }

    /**
     * 执行指定类型的主体绑定。
     * @param bindType 要绑定的账号类型
     */
    fun bindByType(activity: Activity?, bindType: LoginEntryType) {
        // 校验合法性
        if (!validateBindType(bindType)) return
        // The type is validated before the status, so an invalid type is reported even when
        // offline.
        if (!validateStatus(activity)) return

        when (bindType) {
            // 邮箱，以及非国内区域的手机号
            LoginEntryType.EMAIL, LoginEntryType.PHONE.takeUnless { XDConfigManager.getInstance().isRegionTypeCN } -> {
                // 处理Otp登录
                processOtpBind(activity, bindType)
            }
            // 开启三方授权 的场景
            LoginEntryType.TAP_TAP, LoginEntryType.APPLE, LoginEntryType.STEAM -> {
                // Other authorized login, create AuthTask
                processAuthBind(activity, bindType)
            }

            else -> {
                // The unsupported type is both logged as a warning and returned to the caller as
                // error 62001.
                XDLogger.w("Unsupported bind type: ${bindType.getName()}")
                onBindFailed(XDGError(62001, "Unsupported bind type: ${bindType.getName()}"))
            }
        }
    }

}
