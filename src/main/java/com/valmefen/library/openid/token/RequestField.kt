/*
 * Constant names of request fields, plus the bearer prefix, kept in one object for shared use.
 */
package com.valmefen.library.openid.token

object RequestField {
    const val SNS_TP = "snsTp"

    const val CLIENT_ID = "clientId"
    const val RETURN_URL = "retUrl"
    const val ID_TOKEN = "idToken"
    const val ACCESS_TOKEN = "accessToken"
    /**
     * Ends in a space, so a token can be appended to it directly.
     */
    const val PREFIX_USERINFO_AUTH = "Bearer "

    const val AUTO_LOGIN_YN = "autoLoginYn"

    const val MEMBER_ID = "memId"
    const val MEMBER_PASSWORD = "memPwd"

    const val OTP = "otp"
    const val MEM_NO = "memNo"

    const val OS_TYPE = "osTp"

    const val PC_ID = "pcId"
}
