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
}
