/*
 * Holds one badge's settings: label text with its size, color and font, optional image and
 * background resources, size, paddings and margin; most fields are mutable and nullable, with
 * defaults.
 */
package com.valmefen.library.widget.textView.base

import com.valmefen.library.widget.InterparkFont
import com.valmefen.library.widget.R

data class BadgeData(
    var labelText: CharSequence? = "",
    var labelTextSize:Int? = 11,
    var labelTextColor: Int?= R.color.interlib_grey_666,
    var labelTextFont: Int? = InterparkFont.FontType.BOLD.code,
    var imageResId: Int? = null,
    var background: Int? = null,
    var width: Int? = null,
    var height: Int? = null,
    var topPadding: Float = 0f,
    var bottomPadding: Float = 0f,
    val leftPadding: Float = 0f,
    val rightPadding: Float = 0f,
    var margin: Int = 0
)
