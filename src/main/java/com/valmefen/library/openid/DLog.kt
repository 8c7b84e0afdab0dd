/*
 * Logging switch for the OpenId code: d, i and e write to Logcat under tag OpenIdLib only while
 * showLog is true, and a null message is logged as empty text.
 */
package com.valmefen.library.openid

import android.util.Log

/**
 * OpenId 라이브러리 로그: [showLog]가 true일 때만 남긴다 (OpenIdManager.showLog로 켠다).
 */
object DLog {
    private const val TAG = "OpenIdLib"

    @JvmStatic
    var showLog = false

    @JvmStatic
    fun d(message: String?) {
        if (showLog) Log.d(TAG, message ?: "")
    }

    @JvmStatic
    fun i(message: String?) {
        if (showLog) Log.i(TAG, message ?: "")
    }

    @JvmStatic
    fun e(message: String?) {
        if (showLog) Log.e(TAG, message ?: "")
    }
}
