/*
 * Turns the TapTap permission list from XD config into PermissionScopeConfig entries for the
 * sign-in screen. If the config is missing or empty, the list holds only public_profile.
 * getSelectedPermissionsArray turns the entries back into the array of selected keys.
 */
package com.xd.sdk.account.utils

import com.xd.intl.common.utils.XDConfigManager

object TapOneKeySignInHelper {

    private const val SCOPE_PUBLIC_PROFILE = "public_profile"
    private const val SCOPE_BASIC_INFO = "basic_info"
    private const val SCOPE_PHONE = "phone"
    private const val SCOPE_USER_FRIENDS = "user_friends"

    /**
     * Display names for the known scopes; basic_info has no entry, so it counts as unknown below.
     */
    private val permissionConfig: Map<String, String> by lazy {
        mapOf(
            SCOPE_PUBLIC_PROFILE to "获得您的 TapTap 头像、昵称",
            SCOPE_PHONE to "获得您的 TapTap 手机号",
            SCOPE_USER_FRIENDS to "获得您的 TapTap 好友关系",
        )
    }

    /**
     * 根据传入的权限列表动态生成权限范围对象
     */
    @JvmStatic
    fun getPermissionScopeConfigList(permissionList: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? {
        // Each key is mapped in order. Example: ["public_profile","phone","foo"] gives
        // public_profile not force-selected, phone with the class defaults, and foo with a null
        // name and isSelected false. A null list returns null.
        return permissionList?.map { permission ->
            if (SCOPE_PUBLIC_PROFILE == permission) {
                PermissionScopeConfig(
                    permissionKey = permission,
                    permissionName = permissionConfig[permission],
                    isForceSelect = false
                )
            } else {
                if (permissionConfig.containsKey(permission)) {
                    PermissionScopeConfig(
                        permissionKey = permission,
                        permissionName = permissionConfig[permission]
                    )
                } else {
                    PermissionScopeConfig(
                        permissionKey = permission,
                        permissionName = permissionConfig[permission],
                        isSelected = false
                    )
                }
            }
        }
    }

    /**
     * 从XDConfig中获取Tap授权权限列表
     */
    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        // Missing config, a missing list or an empty list all fall back to
        // arrayOf(SCOPE_PUBLIC_PROFILE).
        return XDConfigManager.getInstance().getXdConfig()?.tapSdkConfig?.permissionList?.takeIf { it.isNotEmpty() }?.toTypedArray()
            ?: arrayOf(SCOPE_PUBLIC_PROFILE)
    }

    /**
     * True only when the configured list is exactly ["basic_info"]. The list is read from config
     * twice.
     */
    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean {
        return getXDConfigTapPermissionList().size == 1 && getXDConfigTapPermissionList().contains(SCOPE_BASIC_INFO)
    }

    /**
     * 获取选中的权限数组
     */
    @JvmStatic
    fun getSelectedPermissionsArray(permissionScopeConfigList: List<PermissionScopeConfig>?): Array<String>? {
        // A null list returns null. Only entries with isSelected set are kept, in their original
        // order.
        return permissionScopeConfigList?.filter { it.isSelected }?.map { it.permissionKey }?.toTypedArray()
    }
}
