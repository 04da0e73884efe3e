package com.xd.sdk.account.utils

/**
 * One TapTap permission scope offered at sign-in; isSelected follows the user's choice.
 */
data class PermissionScopeConfig(
    val permissionKey: String,
    val permissionName: String?,
    val isForceSelect: Boolean = true,
    var isSelected: Boolean = true,
) {
    /** Only the scopes the user may choose can be ticked or unticked; public_profile is always granted. */
    val isEnable: Boolean get() = isForceSelect

    val permissionDescription: String? get() = permissionName

    /** A scope without a name is granted but not listed. */
    val isSupportShowDescription: Boolean get() = !permissionName.isNullOrEmpty()
}
