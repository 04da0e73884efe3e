package com.xd.sdk.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Image data handed to a share is kept as a file in the app's cache until the share ends.
 */
object BitmapUtil {
    private const val CACHE_DIR = "xd_share_images"

    private fun cacheDir(context: Context) = File(context.cacheDir, CACHE_DIR)

    /** Writes the bytes to a new cache file; the callback gets its path, or the error. */
    @JvmStatic
    fun saveImageDataInCache(context: Context, imageData: ByteArray?, callback: Callback<String>) {
        try {
            val dir = cacheDir(context).apply { mkdirs() }
            val file = File(dir, "image_${System.nanoTime()}.png")
            file.writeBytes(imageData ?: throw IllegalArgumentException("image data is empty"))
            callback.onCallback(file.absolutePath, null)
        } catch (e: Exception) {
            callback.onCallback(null, XDGError(-1, e.message))
        }
    }

    @JvmStatic
    fun deleteAllImageDataFiles(context: Context) {
        cacheDir(context).listFiles()?.forEach { it.delete() }
    }

    /** The image at [path], re-encoded as JPEG at falling quality until it is at most [maxKb] KB. */
    @JvmStatic
    fun compressBitmap(path: String, maxKb: Int): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val out = ByteArrayOutputStream()
        var quality = 100
        do {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (out.size() > maxKb * 1024 && quality > 0)
        bitmap.recycle()
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
    }

    /** A 150 x 150 thumbnail of the image file at [path]. */
    @JvmStatic
    fun getThumbBitmap(path: String?): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path ?: return null) ?: return null
        val thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        if (thumb !== bitmap) bitmap.recycle()
        return thumb
    }
}
