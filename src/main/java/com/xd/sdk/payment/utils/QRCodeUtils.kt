/*
 * Draws a URL as a black-and-white QR code bitmap using ZXing. The URL is encoded as UTF-8 with a
 * caller-chosen margin. Each cell of the bit matrix becomes one ARGB pixel, and an encoding
 * failure returns null instead of throwing.
 */
package com.xd.sdk.payment.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap

object QRCodeUtils {

    @JvmStatic
    fun generateQRCode4CNPay(
        url: String,
        width: Int,
        height: Int,
        margin: Int? = 0
    ): Bitmap? {
        val hints: MutableMap<EncodeHintType, Any?> = EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = margin
        try {
            val bitMatrix = MultiFormatWriter()
                .encode(url, BarcodeFormat.QR_CODE, width, height, hints)
            val bitmapWidth = bitMatrix.width //二维码的宽度
            val bitmapHeight = bitMatrix.height //二维码的高度
            // The bitmap takes the matrix's own dimensions. Pixels are stored row by row, so (x,
            // y) goes to index y * width + x; for example, (2, 1) in a matrix 100 wide is index
            // 102.
            val pixels = IntArray(bitmapWidth * bitmapHeight)
            for (y in 0 until bitmapHeight) {
                for (x in 0 until bitmapWidth) {
                    if (bitMatrix[x, y]) {
                        pixels[y * bitmapWidth + x] = Color.BLACK
                    } else {
                        pixels[y * bitmapWidth + x] = Color.WHITE
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
            return bitmap
        } catch (e: WriterException) {
            return null
        }
    }
}
