package com.xd.sdk.account.utils

/**
 * One TapTap permission scope offered at sign-in; isSelected follows the user's choice.
 */
data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionName: String?,
    val isForceSelect: Boolean = true,
    var isSelected: Boolean = true,
)
