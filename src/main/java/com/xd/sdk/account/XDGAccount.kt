package com.xd.sdk.account

import android.app.Activity
import com.xd.sdk.common.bean.XDGUser
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.account.entity.LoginEntriesConfig
import com.xd.sdk.account.ui.LoginFragment
import com.xd.sdk.core.utils.LifeUtil

/**
 * xd account
 */
object XDGAccount {

    /**
     * open user center
     *
     * @param activity activity context
     */
    @JvmStatic
    fun openUserCenter(activity: Activity) {
        XDAccountCore.getInstance().openUserCenter(activity)
    }

    /**
     *
     * open customer service
     *
     * @param activity      activity context
     * @param product_info role information, an empty one is used when null
     * @param senderId     sender id
     * @param custom_info  custom information
     */
    @JvmStatic
    fun openCustomerService(activity: Activity, product_info: RoleInfo?, senderId: String?, custom_info: Map<String, Any>?) {
        // A null product_info becomes an empty built RoleInfo, so the core never receives null.
        // senderId and custom_info are passed on as given, even when null.
        XDAccountCore.getInstance().openCustomerService(activity, product_info ?: RoleInfo.newBuilder().build(), senderId, custom_info)
    }

    /**
     *
     * open account deletion page
     *
     * @param activity activity
     */
    @JvmStatic
    fun openAccountDeletion(activity: Activity) {
        // Deletion is handled by the core's accountCancellation.
        XDAccountCore.getInstance().accountCancellation(activity)
    }

    /**
     * open user dashboard
     * @param activity activity
     * @param role_info role information, an empty one is used when null
     */
    @JvmStatic
    fun openUserDashboard(activity: Activity, role_info: RoleInfo?) {
        // A null role_info becomes an empty built RoleInfo, so the core never receives null here.
        XDAccountCore.getInstance().openUserDashboard(activity, role_info ?: RoleInfo.newBuilder().build())
    }

    /**
     * log out
     *
     * @param activity activity
     */
    @JvmStatic
    fun logout(activity: Activity) {
        XDAccountCore.getInstance().logout(activity)
    }

    /**
     * 获取当前用户，
     */
    @JvmStatic
    fun getCurrentUser(): XDGUser? {
        // The return type is nullable, so callers must handle having no current user.
        return XDAccountCore.getInstance().currentUser
    }

    /**
     * The current user through a callback; with no signed-in user the callback gets an error.
     */
    @JvmStatic
    fun getUser(callback: Callback<XDGUser>) {
        val user = getCurrentUser()
        if (user == null) {
            callback.onCallback(null, XDGError(36865, "User has logged out"))
        } else {
            callback.onCallback(user, null)
        }
    }

    /**
     * Shows the sign-in dialog with the given entries on the top activity; the login made there
     * goes to callback.
     */
    @JvmStatic
    fun login(loginEntriesConfig: LoginEntriesConfig, callback: Callback<XDGUser>?) {
        val activity = LifeUtil.getTopActivity() ?: return
        LoginFragment.newInstance(loginEntriesConfig, object : CallbackStub<XDGUser?>() {
            override fun onCallback(user: XDGUser?, error: XDGError?) {
                callback?.onCallback(user, error)
            }
        }).show(activity.fragmentManager, LoginFragment.TAG)
    }

    /**
     * 根据登录类型进行登录，需要调用activity
     * @param activity 当前Activity对象
     * @param loginEntryType 用户使用的登录类型
     * @param callback 登录后的回调
     */
    @JvmStatic
    fun loginByType(activity: Activity, loginEntryType: LoginEntryType, callback: Callback<XDGUser>?) {
        // callback may be null and is forwarded unchanged.
        XDAccountCore.getInstance().loginByType(activity, loginEntryType, callback)
    }

    /**
     * 根据登录类型进行绑定，需要调用activity
     * @param activity 当前Activity对象
     * @param loginEntryType 用户使用的登录类型
     * @param callback 绑定后的回调
     */
    @JvmStatic
    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        // callback may be null and is forwarded unchanged.
        XDAccountCore.getInstance().bindByType(activity, loginEntryType, callback)
    }

    /**
     * 添加用户状态变化监听回调
     */
    @JvmStatic
    fun addUserStatusChangeCallback(callback: XDGUserStatusChangeCallback) {
        // Every call adds the given callback; nothing here removes one.
        XDAccountCore.getInstance().addUserStatusChangeCallback(callback)
    }


}
