/*
 * Exposes account operations as static methods, registered under the service name "XDAccount" with
 * one IscMethod name per method. Each method forwards to the XDAccountCore, UserManager or
 * LoginLogger singleton and keeps no state of its own. The status methods read the user status
 * callback from XDAccountCore on every call. Events sent before a callback is registered are
 * dropped rather than queued.
 */
package com.xd.sdk.account.isc

import android.app.Activity

import androidx.annotation.Keep

import com.xd.sdk.account.XDAccountCore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.webkit.GetAccessTokenFunction
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback.UserStatus
import com.xd.intl.common.callback.Callback
import com.xd.sdk.common.data.model.InitParams
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.core.isc.IscMethod
import com.xd.sdk.core.isc.IscService
import com.xd.sdk.web.bridge.IWebFunction

@Suppress("UNUSED")
@IscService("XDAccount") // 该类是一个ISc服务类
@Keep // 混淆时保持方法名不变
object IscXDAccountService {

    @IscMethod(value = "init")
    @JvmStatic
    fun init(activity: Activity, initParams: InitParams) {
        XDAccountCore.getInstance().init()
    }

    @IscMethod(value = "loginByType")
    @JvmStatic
    fun loginByType(
        activity: Activity,
        loginEntryType: LoginEntryType,
        callback: Callback<XDGUser>
    ) {
        XDAccountCore.getInstance().loginByType(activity, loginEntryType, callback)
    }

    @IscMethod(value = "bindByType")
    @JvmStatic
    fun bindByType(
        activity: Activity,
        loginEntryType: LoginEntryType,
        callback: Callback<Boolean?>
    ) {
        // Adapts the core's two-argument result lambda to the Callback interface, passing success
        // and error through unchanged.
        XDAccountCore.getInstance().bindByType(activity, loginEntryType) { success, error ->
            callback.onCallback(success, error)
        }
    }

    @IscMethod(value = "getCurrentUser")
    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        return XDAccountCore.getInstance().currentUser
    }

    @IscMethod(value = "isCallbackSet")
    @JvmStatic
    fun isCallbackSet(): Boolean {
        // Lets a caller check whether onUserStatusChanged or onSupportUnreadMessageChanged will
        // reach anyone before sending events.
        return XDAccountCore.getInstance().userStatusCallback != null
    }

    @IscMethod(value = "onUserStatusChanged")
    @JvmStatic
    fun onUserStatusChanged(status: Int, userId: String?) {
        val userStatusCallback = XDAccountCore.getInstance().userStatusCallback
        // The safe call makes this a silent no-op when no callback is registered, so the status is
        // lost rather than raising an error.
        userStatusCallback?.userStatusChange(status, userId)
    }

    @IscMethod(value = "isLogin")
    @JvmStatic
    fun isLogin(): Boolean {
        return UserManager.getInstance().isLogin
    }

    @IscMethod(value = "onSupportUnreadMessageChanged")
    @JvmStatic
    fun onSupportUnreadMessageChanged(isUnread: Boolean) {
        val userStatusCallback = XDAccountCore.getInstance().userStatusCallback
        // Folds the unread flag into one of two UserStatus codes on the same callback used for
        // login status. An empty user id is passed instead of null.
        val status = if(isUnread) UserStatus.CUSTOMER_HAS_UNREAD_MESSAGE else UserStatus.CUSTOMER_NO_UNREAD_MESSAGE
        userStatusCallback?.userStatusChange(status, "")
    }

    @IscMethod(value = "getLoginLoggerEventSessionId")
    @JvmStatic
    fun getLoginLoggerEventSessionId(): String {
        return LoginLogger.getInstance().getEventSessionId()
    }

    @IscMethod(value = "getAccountWebFunctions")
    @JvmStatic
    fun getAccountWebFunctions(): List<IWebFunction>? {
        // Builds a new single-element list on every call, so the result is never null despite the
        // nullable return type.
        return listOf(GetAccessTokenFunction())
    }

    @IscMethod(value = "loginSuccessEvent")
    @JvmStatic
    fun loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess()
    }

    @IscMethod(value = "loginFailEvent")
    @JvmStatic
    fun loginFailEvent(errCode: String?) {
        // The error code is forwarded as given, including null.
        LoginLogger.getInstance().loginFailed(errCode)
    }
}
