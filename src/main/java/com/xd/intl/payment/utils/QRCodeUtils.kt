/*
 * Encodes a string as a QR code with ZXing and draws it as an opaque black-and-white ARGB bitmap.
 * Returns null when encoding fails.
 */
package com.xd.intl.payment.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object QRCodeUtils {
    @JvmStatic
    fun generateQRCode4CNPay(url: String, width: Int, height: Int, margin: Int? = 0): Bitmap? {
        //配置参数
        val hst: MutableMap<EncodeHintType, Any?> = EnumMap(
            EncodeHintType::class.java
        )
        hst[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // The caller's margin is passed through as is; with the default it is 0, so no quiet zone
        // is added.
        hst[EncodeHintType.MARGIN] = margin //边框距离

        // 生成矩阵
        try {
            // ZXing may return a matrix larger than the requested size, so the loop below reads
            // the real size back from the matrix.
            val matrix: BitMatrix? = MultiFormatWriter().encode(
                url,
                BarcodeFormat.QR_CODE, width, height, hst
            )
            if (matrix != null) {
                val height = matrix.getHeight()
                val width = matrix.getWidth()
                // Row-major layout: the pixel at (x, y) goes to index y * width + x. For example,
                // x=3, y=2 in a 100-wide matrix lands at 203, matching the stride passed to
                // setPixels.
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    for (x in 0 until width) {
                        // 二维矩阵转为一维像素数组
                        if (matrix.get(x, y)) {
                            // Set modules become opaque black (0xFF000000); the else branch writes
                            // opaque white.
                            pixels[y * width + x] = -0x1000000
                        } else {
                            pixels[y * width + x] = -0x1
                        }
                    }
                }
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                return bitmap
            }
        } catch (e: WriterException) {
        }
        // A WriterException is swallowed, so bad input yields null instead of throwing.
        return null
    }
}
