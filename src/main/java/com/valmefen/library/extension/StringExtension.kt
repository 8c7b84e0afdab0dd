package com.valmefen.library.extension

import android.util.Log
import java.text.DecimalFormat
import java.util.regex.Pattern
import org.apache.commons.lang3.StringEscapeUtils

/**
 * @Path    com.valmefen.library.extension
 * @name    isN
 * @desc    bool 여부 N
 */
fun CharSequence?.isN(): Boolean {
    this?.let { return this.toString().isN() }

    return false
}

/**
 * @Path    com.valmefen.library.extension
 * @name    isN
 * @desc    bool 여부 N
 */
fun String?.isN(): Boolean {
    // Surrounding whitespace is ignored. A null receiver becomes the text "null", so it returns
    // false.
    return arrayOf("N", "n").contains(this?.trim().toString())
}

/**
 * @Path    com.valmefen.library.extension
 * @name    isNullString
 * @desc    null 여부
 */
fun CharSequence?.isNullString(): Boolean {
    this?.let { return this.toString().isNullString() }

    return true
}

/**
 * @Path    com.valmefen.library.extension
 * @name    isNullString
 * @desc    null 여부
 */
fun String?.isNullString(): Boolean {
    if (this == null || this.isBlank())
        return true

    // True for blank text or the literal word null in any case, for example " NULL ".
    return this.trim().equals("null", true)
}

/**
 * @Path    com.valmefen.library.extension
 * @name    isY
 * @desc    bool 여부 Y
 */
fun CharSequence?.isY(): Boolean {
    this?.let { return this.toString().isY() }

    return false
}

/**
 * @Path    com.valmefen.library.extension
 * @name    isY
 * @desc    bool 여부 Y
 */
fun String?.isY(): Boolean {
    return arrayOf("Y", "y").contains(this?.trim().toString())
}

/**
 * @Path    com.valmefen.library.extension
 * @name    addWon
 * @desc    String + 원
 */
fun String?.addWon(): String {
    return "$this${"원"}"
}

/**
 * @Path    com.valmefen.library.extension
 * @name    addWon + 3자리마다 콤마를 찍는다.
 * @desc    Int -> ~ 원으로 변경
 */

fun Int?.addWonWithDecimalForamt(): String {
    return this.convertDecimalForamt().addWon()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    addWon + 3자리마다 콤마를 찍는다.
 * @desc    Float -> ~ 원으로 변경
 */

fun Float?.addWonWithDecimalForamt(): String {
    return this.convertDecimalForamt().addWon()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    addWon + 3자리마다 콤마를 찍는다.
 * @desc    Long -> ~ 원으로 변경
 */

fun Long?.addWonWithDecimalForamt(): String {
    return this.convertDecimalForamt().addWon()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    addWon + 3자리마다 콤마를 찍는다.
 * @desc    String -> ~ 원으로 변경
 */

fun String?.addWonWithDecimalForamt(): String {
    val value = this.convertDecimalForamt()
    return "$value${"원"}"
}

/**
 * @Path    com.valmefen.library.extension
 * @name    convertDecimalForamt
 * @desc    3자리 마다 콤마
 */
fun Int?.convertDecimalForamt(): String {
    var value: Long = 0

    try {
        this?.let {
            value = this.toLong()
        }
    } catch (e: Exception) {
        Log.e("AppUtilExtensions", "int -> ~원으로 변경 오류", e)
    }
    return value.convertDecimalForamt()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    convertDecimalForamt
 * @desc    3자리 마다 콤마
 */
fun Float?.convertDecimalForamt(): String {
    var value: Long = 0

    try {
        this?.let {
            // toLong truncates toward zero, so 1234.9 formats as "1,234".
            value = this.toLong()
        }
    } catch (e: Exception) {
        Log.e("AppUtilExtensions", "float -> ~원으로 변경 오류", e)
    }
    return value.convertDecimalForamt()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    convertDecimalForamt
 * @desc    3자리 마다 콤마
 */
fun Long?.convertDecimalForamt(): String {
    var value: String = "0"

    try {
        // Groups digits by three using the default locale's separator, for example 1234567 becomes
        // "1,234,567". A null receiver throws inside format and falls back to "0".
        value = DecimalFormat("#,###").format(this)
    } catch (e: Exception) {
        Log.e("AppUtilExtensions", "long -> ~원으로 변경 오류", e)
    }
    return value
}

/**
 * @Path    com.valmefen.library.extension
 * @name    convertDecimalForamt
 * @desc    3자리 마다 콤마
 */
fun String?.convertDecimalForamt(): String {
    var value: Long = 0

    try {
        this?.let {
            // Only plain integer text parses. "1,000" or "12.5" fail and give "0".
            value = this.toLong()
        }
    } catch (e: Exception) {
        Log.e("AppUtilExtensions", "string -> ~원으로 변경 오류", e)
    }
    return value.convertDecimalForamt()
}

/**
 * @Path    com.valmefen.library.extension
 * @name    encodeEmoji
 * @desc    문자열(이모지 포함)을 \\uXXXX 형태의 유니코드 문자열로 변환
 */
fun String?.encodeEmoji(): String {
    if (this.isNullOrEmpty())
        return ""

    try {
        var encode: StringBuilder = StringBuilder()
        for (i in 0 until this.length) {
            if (this[i] == '\n') { /* 줄바꿈 문자는 유니코드로 변환 */
                encode.append("\\u000A")
            } else if(this[i] == '\\') { /* '\' 문자는 유니코드로 변환 */
                encode.append("\\u005c")
            } else {
                val hex: String = Integer.toHexString(this[i].toInt()).uppercase()
                val sb: StringBuilder = StringBuilder("\\u")
                for (j in 0 until 4 - hex.length) {
                    sb.append("0")
                }
                sb.append(hex)
                encode.append(sb)
            }
        }
        return encode.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        // Falls back to Java-style escaping from commons-lang.
        return StringEscapeUtils.escapeJava(this)
    }
}

/**
 * @Path    com.valmefen.library.extension
 * @name    decodeEmoji
 * @desc    \\uXXXX 형태의 유니코드 문자열을 텍스트로 변환
 */
fun String?.decodeEmoji(): String {
    if (this.isNullOrEmpty())
        return ""

    try {
        var sb = StringBuffer("")
        // Matches exactly four hex digits that are not followed by another word character;
        // other text after \\u, such as a path segment, is left as it is.
        var p = Pattern.compile("\\\\u([0-9a-fA-F]{4,4})\\b")
        var m = p.matcher(this)
        while (m.find()) {
            val ch = m.group(1)
            // A decoded '\' or '$' is read as replacement syntax and throws, so that input is
            // handled by unescapeJava instead. Surrogate halves are decoded one by one and rejoin
            // into the emoji.
            m.appendReplacement(sb, ch.toInt(16).toChar().toString())
        }
        m.appendTail(sb)
        return sb.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return StringEscapeUtils.unescapeJava(this)
    }
}
