package com.xd.sdk.core.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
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

    /** The path of the file that a file, content or scheme-less URI names, or null. */
    @JvmStatic
    fun getMatchedPath(context: Context, uri: Uri): String? = runCatching {
        when (uri.scheme) {
            null, "file" -> uri.path
            "content" -> context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
            else -> null
        }
    }.getOrNull()

    /** The media store's content URI of the image file at [filePath], or null when it holds none. */
    @JvmStatic
    fun getImageContentUriByFilePath(context: Context, filePath: String?): Uri? = runCatching {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=?", arrayOf(filePath), null)
            ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(images, it.getLong(0)) else null }
    }.getOrNull()

    @JvmStatic
    fun isContentScheme(uri: Uri?): Boolean = uri?.scheme == "content"

    @JvmStatic
    fun isFileScheme(uri: Uri?): Boolean = uri?.scheme == "file"
}
