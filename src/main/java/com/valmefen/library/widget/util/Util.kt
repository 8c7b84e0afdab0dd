/*
 * Measures how wide text will draw in pixels by building an anti-aliased Paint at a dp text size
 * and summing per-character widths; the overloads differ only in choosing a regular typeface or
 * one looked up by code.
 */
package com.valmefen.library.widget.util

import android.content.Context
import android.graphics.Paint
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.InterparkFont

object Util {
    fun getTextWidth(context: Context, text: CharSequence?, textSizeOfDp: Int): Float {
        // Null or empty text returns 0 before any Paint is built.
        if (text.isNullOrEmpty()) return 0F
        val paint = Paint().apply {
            typeface = InterparkFont.getRegular(context)
            isAntiAlias = true
            // Converting dp to px makes the result a pixel width.
            textSize = DeviceUtil.dpToPx(context, textSizeOfDp).toFloat()
        }
        // One slot per char; getTextWidths fills each with that character's advance, so the sum is
        // the whole string's width.
        return FloatArray(text.length).apply {
            paint.getTextWidths(text.toString(), this)
        }.sum()
    }

    fun getTextWidth(context: Context, text: CharSequence?, textSizeOfDp: Int, textFontCode: Int): Float {
        if (text.isNullOrEmpty()) return 0F
        val paint = Paint().apply {
            typeface = InterparkFont.getFontByCode(context, textFontCode)
            isAntiAlias = true
            textSize = DeviceUtil.dpToPx(context, textSizeOfDp).toFloat()
        }
        return FloatArray(text.length).apply {
            paint.getTextWidths(text.toString(), this)
        }.sum()
    }
}
