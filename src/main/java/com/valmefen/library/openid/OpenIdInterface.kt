package com.valmefen.library.openid

import android.content.Context

import androidx.annotation.NonNull
import androidx.annotation.Size

interface OpenIdInterface {
    /**
     * 앱의 정보 반환
     */
    fun getAppInfo(context: Context?): String

    /**
     * 구글 애널리틱스 이벤트 전송
     * @param context
     * @param action
     * @param label
     */
    fun sendGtmEvent(context: Context?, action: String?, label: String?)

    /**
     * Firebase 에러 로그 전송
     * @param context
     * @param e
     * @param message 추가 메시지
     */
    fun sendFirebaseErrorLog(context: Context? = null, e: Exception, message: String? = null)

    /**
     * Firebase 에러 로그 전송
     * @param context
     * @param t Throwable
     * @param message 추가 메시지
     */
    fun sendFirebaseErrorLog(context: Context? = null, t: Throwable, message: String? = null)

    /**
     * Firebase 이벤트 로그 전송
     * @param context
     * @param eventName MAX_ 40자, MIN_ 1자
     * @param message
     */
    fun sendFirebaseEventLog(context: Context? = null, @NonNull @Size(min = 1, max = 40) eventName: String, message: String)

    /**
     * 테스트/개발환경(Stage 서버) 여부 반환
     * true일경우 Stage 서버를 사용
     */
    fun isJoinStagingMode(): Boolean

    /**
     * 디바이스 고유 아이디 반환
     */
    fun getDeviceId(context: Context?): String
}
