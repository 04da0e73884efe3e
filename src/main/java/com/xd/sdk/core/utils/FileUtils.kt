package com.xd.sdk.core.utils

import android.content.Context
import com.xd.sdk.core.log.XDLogger

object FileUtils {
    /** The asset's text, or null when it can't be read. */
    @JvmStatic
    fun getJsonFromAssetsFile(context: Context, fileName: String): String? =
        try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            XDLogger.e("read assets file $fileName error: ${e.message}")
            null
        }
}
