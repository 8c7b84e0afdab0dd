package com.valmefen.library.extension

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

object SpannableExtension {

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanString 변경 할 string ID (null일 경우 전체 string 'this' ID를 변경한다)
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun Int.setSpan(context: Context, @StringRes spanString:Int? = null, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        // A null spanString ID styles the whole string.
        return context.getString(this)
            .setSpan(context, context.getString(spanString ?: this), typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanString 변경 할 string ("Hello". String ID가 아닌 실제 "Hello" string)
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun Int.setSpan(context: Context, spanString: String? = null, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        // A null spanString styles the whole string.
        return context.getString(this)
            .setSpan(context, spanString?:context.getString(this), typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanString 변경 할 string ID
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun String.setSpan(context: Context, @StringRes spanString: Int, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        // The string ID is resolved here, then the String-based overload does the work.
        return setSpan(context, context.getString(spanString), typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanString 변경 할 string (null일 경우 전체 'this' String을 변경한다)
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun String.setSpan(context: Context, spanString: String? = null, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        // Only the first occurrence of spanString gets styled. When spanString is null, start is 0
        // and the length is the whole text, so everything is styled.
        return setStringToSpannableString(this, context,
            this.indexOf(spanString ?: this), spanString?.length ?:this.length,
            typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanStrings 변경 할 string 목록
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun Int.setSpan(context: Context, spanStrings: ArrayList<String>, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        return setStringToSpannableString(context.getString(this), context, spanStrings, typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    /**
     * @Path    com.valmefen.library.extension
     * @name    setSpan
     * @desc    일부 텍스트 스타일 변경
     * @param   context Context
     * @param   spanStrings 변경 할 string 목록
     * @param   typeface 폰트 스타일
     * @param   color TextView 색상
     * @param   isUnderLine 밑줄
     * @param   isCancelLine 취소선
     */
    @JvmStatic
    fun String.setSpan(context: Context, spanStrings: ArrayList<String>, typeface: Typeface?=null, @ColorRes color: Int?=null, sizeRate: Float?=null, isUnderLine: Boolean?=false, isCancelLine: Boolean?=false): SpannableString {
        return setStringToSpannableString(this, context, spanStrings, typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    private fun setStringToSpannableString(strToSpannableString: String, context: Context, spanStrings: ArrayList<String>,
                                           typeface: Typeface?, @ColorRes color: Int?, sizeRate: Float?, isUnderLine: Boolean?, isCancelLine: Boolean?): SpannableString {
        var spannableString: SpannableString = SpannableString(strToSpannableString)
        for (str in spanStrings) {
            // Each entry is searched in the original text, and only its first occurrence is
            // styled. Spans build up on the same SpannableString, and an entry that is not found
            // is skipped.
            spannableString = setStringToSpannableString(spannableString, context, strToSpannableString.indexOf(str), str.length, typeface, color, sizeRate, isUnderLine, isCancelLine)
        }
        return spannableString
    }

    private fun setStringToSpannableString(strToSpannableString: String, context: Context, spanStringStart: Int,
                                           spanStringLength: Int, typeface: Typeface?, @ColorRes color: Int?,
                                           sizeRate: Float?, isUnderLine: Boolean?, isCancelLine: Boolean?): SpannableString {
        var strSpannable: SpannableString = SpannableString(strToSpannableString)
        return setStringToSpannableString(strSpannable, context, spanStringStart, spanStringLength, typeface, color, sizeRate, isUnderLine, isCancelLine)
    }

    private fun setStringToSpannableString(spannableString: SpannableString, context: Context, spanStringStart: Int,
                                           spanStringLength: Int, typeface: Typeface?, @ColorRes color: Int?,
                                           sizeRate: Float?, isUnderLine: Boolean?, isCancelLine: Boolean?): SpannableString {
        var strSpannable: SpannableString = spannableString
        // End is exclusive. For example, "World" in "Hello World" gives start 6 and end 11.
        var endOfSpanIndex: Int = spanStringStart + spanStringLength

        // A negative start means indexOf did not find the target text. In that case no span is
        // applied and the text comes back unstyled.
        if (spanStringStart >= 0 && spanStringLength >= 0) {
            /*Typeface*/
            typeface?.run {
                // The family name is empty because FontSpan sets the typeface itself.
                strSpannable.setSpan(
                    FontSpan(
                        "",
                        this
                    ), spanStringStart, endOfSpanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            /*Color*/
            color?.run {
                // color is a color resource ID, not an ARGB value. It is resolved against the
                // given context.
                strSpannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, color)), spanStringStart,
                    endOfSpanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            /*Size*/
            sizeRate?.run { strSpannable.setSpan(
                RelativeSizeSpan(this), spanStringStart, endOfSpanIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            /*Underline*/
            if (isUnderLine == true) {
                strSpannable.setSpan(
                    UnderlineSpan(), spanStringStart,
                    endOfSpanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            /*Strikethrough*/
            if (isCancelLine == true) {
                // This span uses SPAN_INCLUSIVE_EXCLUSIVE while the others use
                // EXCLUSIVE_EXCLUSIVE. Text inserted at its start would also be struck through.
                strSpannable.setSpan(
                    StrikethroughSpan(), spanStringStart,
                    endOfSpanIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        return strSpannable
    }

    /**
     * TypefaceSpan that applies a given Typeface object. The family name passed to the parent is
     * not what sets the font.
     */
    class FontSpan(family: String, type: Typeface) : TypefaceSpan(family) {
        private var newType: Typeface

        init {
            this.newType = type
        }

        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val old: Int = paint.getTypeface()?.getStyle() ?: 0
            // Bits of the paint's current style that the new typeface lacks. For example, an old
            // BOLD_ITALIC (3) against a NORMAL face (0) gives 3, so both fake bold and skew are
            // applied below.
            val fake: Int = old and tf.getStyle().inv()
            if (fake and Typeface.BOLD != 0) {
                paint.setFakeBoldText(true)
            }
            if (fake and Typeface.ITALIC != 0) {
                // A negative skew slants the glyphs to the right to imitate italic when the
                // typeface has no italic style of its own.
                paint.setTextSkewX(-0.25f)
            }
            paint.setTypeface(tf)
        }

        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, newType)
        }

        /**
         * The same typeface is applied when measuring, so layout widths match the drawn text.
         */
        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, newType)
        }

    }
}
