/*
 * Converts any nullable value into a number or a string by parsing its toString() text. Each
 * function starts from its default of zero or "", and the catch leaves that default in place, so a
 * null receiver or text that will not parse never throws.
 */
package com.valmefen.library.extension

fun Any?.toSafetyDouble(): Double {
    var value: Double = 0.0
    if (this != null) {
        try {
            value = this.toString().toDouble()
        } catch (e: Exception) {
        }
    }

    return value
}

fun Any?.toSafetyFloat(): Float {
    var value: Float = 0F
    if (this != null) {
        try {
            value = this.toString().toFloat()
        } catch (e: Exception) {
        }
    }

    return value
}

fun Any?.toSafetyInt(): Int {
    var value: Int = 0
    if (this != null) {
        try {
            // 3.7.toSafetyInt() gives 0, because "3.7" is not integer text, so toInt throws and
            // the default is kept.
            value = this.toString().toInt()
        } catch (e: Exception) {
        }
    }

    return  value
}

fun Any?.toSafetyLong(): Long {
    var value: Long = 0
    if (this != null) {
        try {
            value = this.toString().toLong()
        } catch (e: Exception) {
        }
    }

    return value
}

fun Any?.toSafetyString(): String {
    var value: String = ""
    if (this != null) {
        try {
            value = this.toString()
        } catch (e: Exception) {
        }
    }

    return value
}
