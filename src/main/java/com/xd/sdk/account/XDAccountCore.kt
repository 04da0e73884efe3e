package com.xd.sdk.account

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.ThirdPartyTokenManager
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.domain.model.GuestUnionToken
import com.xd.sdk.account.v2.model.BindModel
import com.xd.sdk.account.v2.model.LoginModel
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.log.XDLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The account module's core: login, bind, logout and the user status callback.
 */
class XDAccountCore private constructor() {

    /** The one status listener; a later add replaces it. */
    var userStatusCallback: XDGUserStatusChangeCallback? = null
        private set

    val currentUser: XDGUser?
        get() = GlobalUserStore.INSTANCE.currentXDUser

    fun init() {
        TapComplianceHelper.registerCallback()
    }

    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback) {
        userStatusCallback = callback
    }

    /**
     * DEFAULT resumes the saved user; GUEST signs in with this device's guest id; every other type
     * goes through LoginModel.
     */
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?) {
        CloudLogHelper.tempLoginType = loginEntryType.getName()
        when (loginEntryType) {
            LoginEntryType.DEFAULT -> {
                val user = currentUser
                if (user == null) {
                    callback?.onCallback(null, XDGError(9999, "no user has logged in before"))
                } else {
                    UserManager.getInstance().setUserLogin(true)
                    // A resumed session refreshes the third-party tokens that are a day old.
                    ThirdPartyTokenManager.updateThirdPlatformToken()
                    callback?.onCallback(user, null)
                }
            }
            LoginEntryType.GUEST -> guestLogin(callback)
            else -> LoginModel(callback).loginByType(activity, loginEntryType)
        }
    }

    private fun guestLogin(callback: Callback<XDGUser>?) {
        AccountApiManager.unionLogin(GuestUnionToken(token = CurrentSessionDataManager.getInstance().guestUniqueID))
            .flatMap { AccountApiManager.getUserInfo() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(t: XDGUser) {
                    GlobalUserStore.INSTANCE.saveXDUser(t)
                    UserManager.getInstance().setUserLogin(true)
                    LoginLogger.getInstance().loginSuccess()
                    callback?.onCallback(t, null)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    val error = networkError.convert2XDGError()
                    LoginLogger.getInstance().loginFailed(error.message)
                    callback?.onCallback(null, error)
                }
            })
    }

    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        BindModel(callback).bindByType(activity, loginEntryType)
    }

    fun logout(activity: Activity) {
        UserManager.logout(activity, "LOGOUT", true)
    }

    fun openUserCenter(activity: Activity) {
        XDLogger.w("openUserCenter: the user center is not in this build")
    }

    fun openCustomerService(activity: Activity, roleInfo: RoleInfo, senderId: String?, customInfo: Map<String, Any>?) {
        XDLogger.w("openCustomerService: customer service is not in this build")
    }

    fun accountCancellation(activity: Activity) {
        XDLogger.w("accountCancellation: account deletion is not in this build")
    }

    fun openUserDashboard(activity: Activity, roleInfo: RoleInfo) {
        XDLogger.w("openUserDashboard: the user dashboard is not in this build")
    }

    companion object {
        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDAccountCore() }

        @JvmStatic
        fun getInstance(): XDAccountCore = sInstance
    }
}
