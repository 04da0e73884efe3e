/*
 * Builds TapTap permission scope entries from the configured permission list, turns the user's
 * selection back into scope keys, and clears TapTap web-authorization cookies.
 * getPermissionScopeConfigList produces the PermissionScopeConfig items, and
 * getSelectedPermissionsArray reads their isSelected flags.
 */
package com.xd.intl.account.utils

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.taptap.sdk.RegionType
import com.xd.sdk.core.utils.LifeUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

object TapOneKeySignInHelper {

    /**
     * 手机号
     */
    private const val SCOPE_PHONE = "phone"

    /**
     * Display text for each known scope key; keys absent here are treated as unsupported by
     * getPermissionScopeConfigList.
     */
    private val permissionConfig by lazy {
        mapOf(
            "public_profile" to "获得您的 TapTap 头像、昵称",
            SCOPE_PHONE to "获得您的 TapTap 手机号",
            "user_friends" to "获得您的 TapTap 好友关系",
        )
    }

    /**
     * 清除用户的 tap 登录态 cookie
     */
    @JvmStatic
    fun clearTapWebAuthCookie() {
        try {
            val authUrl = RegionType.CN.authorizeUrl()
            val cookieManager = CookieManager.getInstance()
            val cookieSyncManager = CookieSyncManager.createInstance(LifeUtil.getApp().applicationContext)
            // Each cookie name is the text before the first '=' of an entry, so "a=1; b=2" gives
            // [a, b]; a null cookie string makes split throw, and the catch below absorbs it.
            val clearKeyList = cookieManager.getCookie(authUrl)
                .split(";")
                .map {
                    it.trim().split("=")[0]
                }
            clearKeyList.forEach {
                // Each name is rewritten with an empty value before the asynchronous
                // removeAllCookies, whose callback only logs its success flag.
                cookieManager.setCookie(authUrl, "$it=")
            }
            cookieManager.removeAllCookies {
                XDLogger.i("TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $it")
            }

            // Requests that the cookie changes be persisted.
            cookieSyncManager.sync()
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 获取权限列表信息
     */
    @JvmStatic
    fun getPermissionScopeConfigList(permissionKeyList: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? {
        return permissionKeyList?.map {
            // public_profile is listed with its text and starts selected; other known keys use
            // the PermissionScopeConfig defaults, and unknown keys get enable = false with a null
            // updateTime.
            if ("public_profile" == it) {
                PermissionScopeConfig(
                    permissionKey = it,
                    updateTime = permissionConfig[it],
                    defaultSelected = true
                )
            } else if (permissionConfig.containsKey(it)) {
                PermissionScopeConfig(
                    permissionKey = it,
                    updateTime = permissionConfig[it]
                )
            } else {
                PermissionScopeConfig(
                    permissionKey = it,
                    updateTime = permissionConfig[it],
                    enable = false
                )
            }
        }
    }

    /**
     * 获取当前权限选中集合
     *
     * @param permissionScopeConfigList 权限列表
     */
    @JvmStatic
    fun getSelectedPermissionsArray(permissionScopeConfigList: List<PermissionScopeConfig>?): Array<String>? {
        // Keeps list order; a null list yields null, and an empty list an empty array.
        return permissionScopeConfigList
            ?.filter { it.isSelected }
            ?.map { it.permissionKey }
            ?.toTypedArray()
    }

    /**
     * 获取配置的权限列表
     */
    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        val tapPermissionList =
            XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList
        // A missing config, a missing tapSdkConfig or an empty list all fall back to
        // public_profile alone, so isSingleBasicInfoPermission is true only when basic_info is the
        // sole configured entry.
        return if (tapPermissionList.isNullOrEmpty()) {
            arrayOf("public_profile")
        } else {
            tapPermissionList.toTypedArray()
        }
    }

    /**
     * 是否是仅用户信息权限
     */
    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean =
        getXDConfigTapPermissionList().size == 1 &&
                getXDConfigTapPermissionList().contains("basic_info")
}
