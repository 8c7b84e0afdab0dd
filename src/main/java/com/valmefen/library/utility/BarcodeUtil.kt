package com.valmefen.library.utility

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object BarcodeUtil {

    enum class InterLibBarcodeFormat {
        /** Aztec 2D barcode format.  */
        AZTEC,

        /** CODABAR 1D format.  */
        CODABAR,

        /** Code 39 1D format.  */
        CODE_39,

        /** Code 93 1D format.  */
        CODE_93,

        /** Code 128 1D format.  */
        CODE_128,

        /** Data Matrix 2D barcode format.  */
        DATA_MATRIX,

        /** EAN-8 1D format.  */
        EAN_8,

        /** EAN-13 1D format.  */
        EAN_13,

        /** ITF (Interleaved Two of Five) 1D format.  */
        ITF,

        /** MaxiCode 2D barcode format.  */
        MAXICODE,

        /** PDF417 format.  */
        PDF_417,

        /** QR Code 2D barcode format.  */
        QR_CODE,

        /** RSS 14  */
        RSS_14,

        /** RSS EXPANDED  */
        RSS_EXPANDED,

        /** UPC-A 1D format.  */
        UPC_A,

        /** UPC-E 1D format.  */
        UPC_E,

        /** UPC/EAN extension format. Not a stand-alone format.  */
        UPC_EAN_EXTENSION


    }

    @JvmStatic
    @Throws(WriterException::class)
    fun encodeAsBitmap(
        code: String,
        format: InterLibBarcodeFormat,
        imgViewWidth: Int,
        imgViewHeight: Int
    ): Bitmap? {
        // The character-set hint is only added when some char is above 0xFF. Otherwise hints stay
        // null and the writer uses its default encoding.
        val stringEncoding = guessAppropriateEncoding(code)
        val hints =
            stringEncoding?.let { EnumMap<EncodeHintType, String>(EncodeHintType::class.java).apply { put(EncodeHintType.CHARACTER_SET, it) } }
        val barcodeFormat =
            try {
                // The name must match a ZXing BarcodeFormat constant; any name valueOf rejects is
                // encoded as CODE_128 instead.
                BarcodeFormat.valueOf(format.name)
            } catch (e: Exception) {
                BarcodeFormat.CODE_128
            }

        // Content the chosen format cannot encode yields null, while WriterException still reaches
        // the caller.
        val result: BitMatrix = try {
            MultiFormatWriter().encode(
                code,
                barcodeFormat,
                imgViewWidth,
                imgViewHeight,
                hints
            )
        } catch (e: java.lang.IllegalArgumentException) {
            return null
        }
        // The matrix size can differ from the requested view size, and the bitmap always takes the
        // matrix size.
        val width = result.width
        val height = result.height
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            // Pixels are row-major, so with width 200, row 3 starts at index 600.
            val offset = y * width
            for (x in 0 until width) {
                // Set modules become opaque black and unset modules opaque white.
                pixels[offset + x] = if (result.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        for (i in contents.indices) {
            if (contents[i].code > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }
}
