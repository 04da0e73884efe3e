/*
 * Holds a process-wide login flag in a lazily created singleton and performs logout. Logout clears
 * agreement data, the global user, the authorization token and the TapSDK session. If the flag was
 * still true, it also calls TapComplianceHelper.exit, then resets the flag to false.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.impl.TDSXDGAuthorizationComponent
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback.UserStatus
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

internal class UserManager {

    /** 是否登录 */
    var isLogin = false
        /**
         * Outside code changes the flag only through setUserLogin, which logout uses to reset it.
         */
        private set

    /** 更改登录状态 */
    fun setUserLogin(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    companion object {
        /**
         * The instance is created once on first access, under a lock, so concurrent callers share
         * one instance.
         */
        private val sInstance: UserManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }

        fun getInstance(): UserManager {
            return sInstance
        }

        /**
         * 登出当前用户
         *
         * [agreement] 为 true 时记录登出日志、提示并通知用户状态变化
         */
        fun logout(activity: Activity?, logoutType: String, agreement: Boolean = false) {
            // When agreement is false, no log, toast or status callback is produced, but the
            // cleanup below runs either way.
            if (agreement) {
                LoginLogger.getInstance().logout(logoutType)
                if (null != activity) {
                    ToastUtils.showShort(
                        activity, Res.getStringValue(activity, "tds_logout")
                    )
                }
                XDAccountCore.getInstance().userStatusCallback?.userStatusChange(
                    UserStatus.LOGOUT, ""
                )
            }

            // Agreement data is cleared only when both a current user and an activity are present;
            // with agreement true, the status callback can fire a second time from this completion
            // block.
            GlobalUserStore.INSTANCE.currentXDUser?.let {
                activity?.let {
                    AgreementManager.instance.clear(it) {
                        // cp退出，通知cp退出
                        if (agreement) {
                            XDAccountCore.getInstance().userStatusCallback?.userStatusChange(
                                UserStatus.LOGOUT, ""
                            )
                        }
                    }
                }
            }

            GlobalUserStore.INSTANCE.logout()
            TDSXDGAuthorizationComponent.clearToken()
            TapSDKWrapper.logout()

            // TAPTAP切换账户
            if (getInstance().isLogin) {
                TapComplianceHelper.exit()
            }

            //设置isLogin为false
            getInstance().setUserLogin(false)
        }
    }

}
