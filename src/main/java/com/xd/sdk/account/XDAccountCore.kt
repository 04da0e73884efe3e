/*
 * A singleton that routes account actions. loginByType resumes the stored user, runs a guest union
 * login, or hands the type to LoginModel. Binding goes to BindModel and logout to UserManager,
 * while the user center, customer service, dashboard and cancellation page open from the activity
 * passed in. The signed-in user is read from GlobalUserStore on every access, so each flow sees
 * what the last login saved. The single status listener is kept here, and init registers the
 * compliance helper's callback.
 */
package com.xd.sdk.account

import android.app.Activity
import android.net.Uri
import android.webkit.URLUtil
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.XDGBindResultCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.ui.AccountSafeFragment
import com.xd.sdk.account.utils.AccountApiManager
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.ThirdPartyTokenManager
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.domain.model.GuestUnionToken
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.sdk.account.v2.model.BindModel
import com.xd.sdk.account.v2.model.LoginModel
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.XDGUserStatusChangeCallback
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.support.XDSupportManager
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The account module's core: login, bind, logout and the user status callback.
 */
class XDAccountCore private constructor() {

    /** The one status listener; a later add replaces it. */
    var userStatusCallback: XDGUserStatusChangeCallback? = null
        /**
         * Written inside this class only by addUserStatusChangeCallback; other code can only read
         * it.
         */
        private set

    /**
     * Not cached: every read goes to GlobalUserStore, so a user saved by guestLogin is visible at
     * the next read.
     */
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
        // Set before the branch, so the type is stored for every path, including a DEFAULT call
        // that ends with error 9999.
        CloudLogHelper.tempLoginType = loginEntryType.getName()
        when (loginEntryType) {
            LoginEntryType.DEFAULT -> {
                val user = currentUser
                if (user == null) {
                    // The callback is optional; with a null callback this branch reports nothing.
                    callback?.onCallback(null, XDGError(9999, "no user has logged in before"))
                } else {
                    // Marks the user as logged in before the callback runs, so the caller is told
                    // only after that flag is set.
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
        // The guest id goes to the union login, and getUserInfo runs only after it succeeds. Both
        // requests run on the io scheduler and report on the main thread, and a failure at either
        // step lands in onRequestFailure.
        AccountApiManager.unionLogin(GuestUnionToken(token = CurrentSessionDataManager.getInstance().guestUniqueID))
            .flatMap { AccountApiManager.getUserInfo() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(data: XDGUser) {
                    // As LoginModel saves a user: with the token the login stored and its type.
                    data.accessToken = GlobalUserStore.INSTANCE.currentAccessToken
                    data.setLoginType(LoginEntryType.GUEST.type)
                    data.setLoginTypeEntryName(LoginEntryType.GUEST.getName())
                    // Saved and flagged as logged in before the success log and the callback, so
                    // the caller hears of success only once the store holds the user.
                    GlobalUserStore.INSTANCE.saveXDUser(data)
                    UserManager.getInstance().setUserLogin(true)
                    LoginLogger.getInstance().loginSuccess()
                    callback?.onCallback(data, null)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // The same converted error supplies the logged failure reason and is passed to
                    // the callback.
                    val error = networkError.convert2XDGError()
                    LoginLogger.getInstance().loginFailed(error.message)
                    callback?.onCallback(null, error)
                }
            })
    }

    fun bindByType(activity: Activity, loginEntryType: LoginEntryType, callback: XDGBindResultCallback?) {
        // A new BindModel per call holds this call's callback, so concurrent binds do not share
        // one.
        BindModel(callback).bindByType(activity, loginEntryType)
    }

    fun logout(activity: Activity) {
        UserManager.logout(activity, "LOGOUT", true)
    }

    /** No signed-in user: it warns and returns. */
    fun openUserCenter(activity: Activity) {
        if (currentUser == null) {
            XDLogger.w("no logged in users, can't open UserCenter.")
            return
        }
        // Shown through the platform fragment manager, so the activity's own fragment manager
        // hosts it.
        AccountSafeFragment.newInstance().show(activity.fragmentManager, AccountSafeFragment.TAG)
    }

    fun openCustomerService(activity: Activity, roleInfo: RoleInfo, senderId: String?, customInfo: Map<String, Any>?) {
        XDSupportManager.getInstance().openCustomerService(activity, roleInfo, senderId, customInfo)
    }

    /** Opens the config's logoutUrl with the user's token and the SDK's settings in the query. */
    fun accountCancellation(activity: Activity) {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // A missing config stops the page before any url or parameters are built.
        if (xdConfig == null) {
            XDLogger.e("xd config is null, error open accountCancellation!")
            return
        }
        val url = xdConfig.logoutUrl
        // URLUtil also returns false for null or empty, so a missing logoutUrl stops here.
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            XDLogger.e("incorrect logout url，please check")
            return
        }
        // Values may be null, for example clientId or a key field, and are passed on as they are.
        val params = mutableMapOf<String, String?>()
        // kid and mac_key only when a user is signed in with a token.
        currentUser?.let { GlobalUserStore.INSTANCE.currentAccessToken }?.let {
            params["kid"] = it.kid
            params["mac_key"] = it.macKey
        }
        params["source"] = "game"
        // "1" when the region type is CN, "0" for every other region.
        params["cn"] = if (XDConfigManager.getInstance().isRegionTypeCN) "1" else "0"
        params["sdk_lang"] = Res.lang
        params["version"] = "7.7.0"
        params["client_id"] = xdConfig.clientId
        // The key is added only for a non-empty value: "JP" adds country_code=JP, while null or ""
        // leaves the key out.
        XDConfigManager.getInstance().countryOrRegion?.takeIf { it.isNotEmpty() }?.let { params["country_code"] = it }
        // Combines the logout url with every parameter gathered above into the uri the page opens.
        val webUri = HttpUtils.buildUri(Uri.parse(url), params)
        // the query holds the access token, so only the base url is logged
        XDLogger.d("accountCancellation load web url: $url")
        // The page opens with the full uri, query included, while only the base url was logged
        // above.
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(webUri.toString()).build())
    }

    fun openUserDashboard(activity: Activity, roleInfo: RoleInfo) {
        UserDashboardActivity.launchActivity(activity, roleInfo)
    }

    companion object {
        /**
         * Built once, on the first getInstance call; the synchronized lazy means concurrent first
         * calls still get the same object.
         */
        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDAccountCore() }

        /**
         * JvmStatic lets Java code call XDAccountCore.getInstance() directly rather than going
         * through Companion.
         */
        @JvmStatic
        fun getInstance(): XDAccountCore = sInstance
    }
}
