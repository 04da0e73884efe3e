/*
 * Checks for WeChat by requesting its package info.
 */
package com.xd.intl.common.utils

import android.content.Context

object WeChatUtils {

    @JvmStatic
    fun isWeChatAppInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0) != null
        } catch (e: Exception) {
            false
        }
    }
}
