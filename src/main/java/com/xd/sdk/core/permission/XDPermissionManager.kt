/*
 * Checks runtime permissions through ContextCompat and requests missing ones through
 * launchRequest. The granted and denied lists are reported to a PermissionResultCallback. It can
 * also open this app's system settings page. requestPermissions returns success early when nothing
 * is missing, so launchRequest only runs when at least one permission is not yet granted.
 */
package com.xd.sdk.core.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.xd.sdk.core.log.XDLogger

/**
 * 权限工具类
 * 提供权限检查、请求申请、以及去系统设置页引导
 */
object XDPermissionManager {
    private const val TAG = "XDPermissionManager"

    /** 单个权限检查 */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /** 批量判断：是否所有权限均已授予 */
    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: Array<out String>): Boolean {
        // An empty array has no missing permissions, so this returns true.
        return checkPermissions(context, permissions).isEmpty()
    }

    /** 返回尚未授予的权限列表（permissions 为空时返回空列表） */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<out String>): List<String> =
        permissions.filterNot { checkPermission(context, it) }

    /** 单个权限请求（回调风格） */
    @JvmStatic
    fun requestPermission(activity: Activity, permission: String, callback: PermissionResultCallback) {
        requestPermissions(activity, arrayOf(permission), callback)
    }

    /** 批量权限请求（回调风格） */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<out String>,
        callback: PermissionResultCallback
    ) {
        // 已全部授予则直接回调成功
        if (checkPermissions(activity, permissions).isEmpty()) {
            // Every passed permission is reported as granted. An empty array also lands here,
            // giving onResult(true, [], []).
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }

        // Each requested permission is matched to the grant result at the same index.
        launchRequest(activity, permissions) { requestedPerms, grantResults ->
            val granted = mutableListOf<String>()
            val denied = mutableListOf<String>()
            requestedPerms.forEachIndexed { index, perm ->
                val isGranted = grantResults.isNotEmpty() &&
                    grantResults[index] == PackageManager.PERMISSION_GRANTED
                if (isGranted) granted.add(perm) else denied.add(perm)
            }
            // Success is true only when nothing was denied. For example, if camera and microphone
            // are requested and only camera is granted, the callback gets false, [camera],
            // [microphone].
            callback.onResult(denied.isEmpty(), granted, denied)
        }
    }

    /** 判断是否需要展示权限申请理由 */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /** 打开本应用系统详情页 */
    @JvmStatic
    fun openAppSettings(context: Context) {
        // If the settings activity cannot be started, the failure is logged instead of thrown to
        // the caller.
        runCatching {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent)
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }
}
