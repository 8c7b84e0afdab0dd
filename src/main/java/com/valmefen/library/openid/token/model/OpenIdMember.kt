package com.valmefen.library.openid.token.model

import com.valmefen.library.openid.token.OpenIdClientId

/**
 * 로그인한 회원 정보. 회원번호는 평문(no)과 서버 시드 / 쿠키 시드로 암호화한 값을 함께 둔다.
 */
data class OpenIdMember(
    var id: String = "",
    var name: String = "",
    var no: String = "",
    var serverSeedEncryptedNo: String = "",
    var cookieSeedEncryptedNo: String = "",
    var ticketNo: String = "",
    var serverSeedTicketEncryptedNo: String = "",
    var cookieSeedTicketEncryptedNo: String = "",
    var tourNo: String = "",
    var serverSeedTourEncryptedNo: String = "",
    var cookieSeedTourEncryptedNo: String = "",
    var grade: String = "",
    var gender: String = "",
    var birthDate: String = "",
    var cookieVal: String = "",
    var tempGuest: String = "",
    var cookieSeedTempGuestEncrypted: String = "",
    var marketingYn: String = "",
    var accessToken: String? = null,
    var token: String? = null,
    var clientId: OpenIdClientId? = null,
    var sourceAppPackageName: String? = null
) {
    /** 로그아웃 상태로 비운다 */
    fun clear() {
        id = ""; name = ""
        no = ""; serverSeedEncryptedNo = ""; cookieSeedEncryptedNo = ""
        ticketNo = ""; serverSeedTicketEncryptedNo = ""; cookieSeedTicketEncryptedNo = ""
        tourNo = ""; serverSeedTourEncryptedNo = ""; cookieSeedTourEncryptedNo = ""
        grade = ""; gender = ""; birthDate = ""
        cookieVal = ""; tempGuest = ""; cookieSeedTempGuestEncrypted = ""
        marketingYn = ""; accessToken = null; token = null
    }

    /** 결과 맵의 키(USER_ID, MEM_NO ...)로 값을 돌려준다: 맵에 담기는 형태 그대로 (회원번호는 서버 시드 암호화 값) */
    fun getValue(key: String): String = when (key) {
        "USER_ID" -> id
        "USER_NAME" -> name
        "MEM_NO" -> serverSeedEncryptedNo
        "HMEM_NO" -> serverSeedTicketEncryptedNo
        "TMEM_NO" -> serverSeedTourEncryptedNo
        "MEM_GRADE" -> grade
        "MEM_SEX" -> gender
        "MEM_BIRTH_DATE" -> birthDate
        "TEMPINTERPARK_GUEST" -> tempGuest
        "COOKIE_VAL" -> cookieVal
        "MARKETING_AGREE_YN" -> marketingYn
        else -> ""
    }
}
