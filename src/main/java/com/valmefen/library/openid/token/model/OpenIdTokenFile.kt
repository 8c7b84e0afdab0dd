package com.valmefen.library.openid.token.model

import java.io.File

/**
 * Wraps a stored token file; the file name starts with the date in milliseconds
 */
data class OpenIdTokenFile(
    val file: File
) {
    /**
     * File name
     */
    fun getFileName(): String = file.name

    /**
     * Date parsed from the part of the file name before the first "_", 0 if it can't be parsed
     */
    fun getDateMilliSeconds() = try {
        // "123_abc" gives 123. A name without "_" is parsed whole.
        getFileName().split("_")[0].toLong()
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
}
