/*
 * Runs ProcessLifecycleManager.attach when the Android system creates this ContentProvider during
 * process startup, so no caller has to invoke it. onCreate resolves the Application and attaches
 * only if isMainProcess finds the current process name equal to the package name. The provider's
 * data methods serve nothing.
 */
package com.xd.sdk.common.lifecycle

import android.app.ActivityManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import com.xd.sdk.core.utils.ProcessLifecycleManager

/**
 * 进程生命周期初始化器
 *
 * 通过 ContentProvider 在组件初始化阶段自动执行 ProcessLifecycleManager 的初始化
 * 使用 ContentProvider 机制避免了手动调用初始化方法的耦合
 *
 * @see ProcessLifecycleManager
 */
class ProcessLifecycleInitializer : ContentProvider() {

    /**
     * 初始化进程生命周期观察器
     *
     * 1. 获取应用上下文
     * 2. 检查是否为主进程(多进程应用中,只有主进程需要监听)
     * 3. 调用 ProcessLifecycleManager.attach() 启动生命周期监听
     *
     * @return 始终返回 true
     */
    override fun onCreate(): Boolean {
        // The safe cast gives null when there is no context or the application context is not an
        // Application, and then nothing is attached.
        val application = context?.applicationContext as? Application
        // 检查是否为主进程,多进程需要注意
        if (application != null && isMainProcess(application)) {
            ProcessLifecycleManager.attach(application)
        }

        // Returning true reports the provider as loaded even when attach was skipped, for example
        // in a secondary process.
        return true
    }

    /**
     * 判断当前进程是否为主进程
     *
     * Android应用可能在多个进程中运行(如推送服务进程、下载进程等)
     * 进程生命周期监听应该只在主进程中运行
     *
     * @param context 应用上下文
     * @return true 主进程 false 其他进程
     */
    private fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0+ 直接获取进程名称
            Application.getProcessName()
        } else {
            // Android 9.0 以下通过 ActivityManager 获取进程名称
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
                    as? ActivityManager
            // Below API 28 the name comes from scanning the running processes for this pid. If
            // none matches, processName is null and the check returns false.
            activityManager?.runningAppProcesses?.find {
                it.pid == android.os.Process.myPid()
            }?.processName
        }
        // 进程名称等于包名时为主进程
        return processName == packageName
    }

    // 以下 ContentProvider 的抽象方法均不需要实现,返回默认值即可
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    /**
     * These stubs hold no data: getType, query and insert return null, and delete and update
     * report 0 rows.
     */
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
