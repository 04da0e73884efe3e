/*
 * Wraps Android runtime permission checks and requests behind a callback that reports whether all
 * were granted, along with the granted and denied lists. A request first checks current grants
 * through checkPermissions. Only when something is missing does it launch the system request and
 * split the returned results. Other helpers query rationale state, test a whole set, or send the
 * user to the app's settings screen.
 */
package com.xd.intl.common.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.xd.intl.common.utils.XDLogger

/**
 * 权限管理器 - 通用权限申请工具类
 * 提供权限请求、检查、回调处理的抽象层
 *
 * 使用示例：
 * ```kotlin
 * XDPermissionManager.requestPermissions(
 *     activity = this,
 *     permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
 *     callback = object : PermissionResultCallback {
 *         override fun onResult(allGranted: Boolean, grantedPermissions: List<String>, deniedPermissions: List<String>) {
 *             if (allGranted) {
 *                 // 权限已全部授予
 *             } else {
 *                 // 部分或全部权限被拒绝
 *             }
 *         }
 *     }
 * )
 * ```
 */
object XDPermissionManager {

    private const val TAG = "XDPermissionManager"

    /**
     * 请求单个权限
     *
     * @param activity 调用权限请求的 Activity
     * @param permission 需要请求的权限
     * @param callback 权限请求结果回调
     */
    @JvmStatic
    fun requestPermission(activity: Activity, permission: String, callback: PermissionResultCallback) {
        requestPermissions(activity, arrayOf(permission), callback)
    }

    /**
     * 请求多个权限
     *
     * @param activity 调用权限请求的 Activity
     * @param permissions 需要请求的权限数组
     * @param callback 权限请求结果回调
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: PermissionResultCallback
    ) {

        // Runtime permissions exist only from API 23, so older devices report every permission as
        // granted without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }

        // 检查哪些权限已经授权
        val permissionsToRequest = checkPermissions(activity, permissions)

        // Skips the system request when nothing is missing, and the callback then lists every
        // requested permission as granted.
        if (permissionsToRequest.isEmpty()) {
            // 所有权限都已授予
            callback.onResult(true, permissions.toList(), emptyList())
            return
        }

        // The full array is passed, not just permissionsToRequest, so the results also cover
        // permissions that were already granted.
        activity.launchRequest(permissions) { permissionsResult, grantResults ->
            val grantedPermissions = mutableListOf<String>()
            val deniedPermissions = mutableListOf<String>()

            for (i in permissionsResult.indices) {
                // An empty grantResults array marks every permission as denied, and the isEmpty
                // check also keeps the index from reading into an empty array.
                if (grantResults.isEmpty() || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissionsResult[i])
                } else {
                    grantedPermissions.add(permissionsResult[i])
                }
            }

            // True only when no returned permission was denied; for example, results of GRANTED
            // and DENIED give false, with one entry in each list.
            val allGranted = deniedPermissions.isEmpty()
            callback.onResult(allGranted, grantedPermissions, deniedPermissions)
        }
    }

    /**
     * 检查单个权限是否已授予
     *
     * @param context 上下文
     * @param permission 需要检查的权限
     * @return true 表示已授予，false 表示未授予
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查多个权限的授权状态
     *
     * @param context 上下文
     * @param permissions 需要检查的权限数组
     * @return 未授予的权限列表
     */
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): List<String> {
        // Keeps the missing permissions in input order, and an empty input array gives an empty
        // list, which callers read as all granted.
        val deniedPermissions = mutableListOf<String>()
        for (permission in permissions) {
            if (!checkPermission(context, permission)) {
                deniedPermissions.add(permission)
            }
        }
        return deniedPermissions
    }

    /**
     * 检查是否应该显示权限请求说明
     * 当用户之前拒绝过权限，并且不是选择"不再询问"时，返回 true
     *
     * @param activity 调用权限请求的 Activity
     * @param permission 需要检查的权限
     * @return true 表示应该显示权限请求说明
     */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        // ActivityCompat also returns false before the permission was ever requested, so false
        // alone does not mean the user chose not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * 检查所有权限是否已授予
     *
     * @param context 上下文
     * @param permissions 需要检查的权限数组
     * @return true 表示所有权限都已授予
     */
    @JvmStatic
    fun areAllPermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        // An empty permissions array counts as all granted.
        return checkPermissions(context, permissions).isEmpty()
    }

    /**
     * 打开应用设置页面
     * 用于引导用户手动开启权限
     *
     * @param context 上下文
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        // Any exception from building or starting the settings intent is caught and logged rather
        // than propagated to the caller.
        runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent)
        }.onFailure {
            XDLogger.e("Failed to open app settings: ${it.message}")
        }
    }
}
