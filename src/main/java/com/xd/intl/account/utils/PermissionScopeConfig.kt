package com.xd.intl.account.utils

/**
 * One TapTap permission scope offered at sign-in: its key, the text shown for it (passed as
 * updateTime), whether it starts selected and whether it can be chosen. isSelected holds the
 * user's current choice.
 */
data class PermissionScopeConfig(
    val permissionKey: String,
    val updateTime: String?,
    val defaultSelected: Boolean = true,
    val enable: Boolean = true,
) {
    var isSelected: Boolean = defaultSelected
}
