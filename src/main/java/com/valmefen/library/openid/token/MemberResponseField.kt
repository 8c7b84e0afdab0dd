package com.valmefen.library.openid.token

/**
 * OpenId 결과 맵의 키
 */
object MemberResponseField {
    const val RES_CODE = "RES_CODE"
    const val RES_MESSAGE = "RES_MESSAGE"
}
