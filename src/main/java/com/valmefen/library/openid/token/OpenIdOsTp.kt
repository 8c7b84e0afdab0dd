package com.valmefen.library.openid.token

/**
 * 로그인 요청의 osTp 값
 */
enum class OpenIdOsTp(val tp: String) {
    OS_APP("APP")
}
