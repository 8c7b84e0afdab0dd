package com.valmefen.library.openid

/**
 * OpenId 라이브러리 설정값
 */
object OpenIdConfig {
    /** 웹화면(JoinWebViewActivity) 요청 코드: 결과는 여는 화면의 onActivityResult로 돌아온다 */
    const val REQUEST_CODE_JOIN_WEB_VIEW = 7100

    /** 웹화면에서 끝난 로그인(SNS OTP 로그인)의 결과 맵을 담는 결과 인텐트 키 */
    const val EXTRA_LOGIN_RESULT = "LOGIN_RESULT"

    /** 로그인 쿠키 키 */
    enum class CookieKey(val key: String) {
        APP_INFO("appInfo"),
        ID_TOKEN("idToken"),
        PMD_SEQ("PMD_SEQ"),
        INTERPARK_SNO("interparkSNO"),
        APP_AUTO_LOGIN("appAutoLogin")
    }

    /** 앱투앱 로그인 사용 상태 (저장 값) */
    enum class AppToAppEnableState(val code: Int) {
        ENABLE(1),
        DISABLE(0),
        NULL(-1)
    }
}
