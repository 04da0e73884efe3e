package com.xd.sdk.core.permission

/**
 * Result of a permission request: whether everything was granted, and which were and were not.
 */
fun interface PermissionResultCallback {
    fun onResult(allGranted: Boolean, grantedPermissions: List<String>, deniedPermissions: List<String>)
}
