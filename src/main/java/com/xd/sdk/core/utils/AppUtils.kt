package com.xd.sdk.core.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    /** True when the package is installed on the device. */
    @JvmStatic
    fun checkApkExist(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The application's label as the launcher shows it; null when it cannot be read. */
    @JvmStatic
    fun getAppName(context: Context?): String? = try {
        context?.let { it.packageManager.getApplicationLabel(it.applicationInfo).toString() }
    } catch (e: Exception) {
        null
    }
}
