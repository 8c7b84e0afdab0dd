package com.valmefen.library.openid.token

import android.util.Base64
import com.google.gson.Gson
import com.valmefen.library.openid.token.model.TokenPayload

/**
 * 아이디 토큰(JWT: header.payload.signature) 읽기
 */
object OpenIdJWTUtil {
    /** payload 부분 (Base64url) */
    @JvmStatic
    fun getBody(jwt: String): String = jwt.split(".")[1]

    /** Base64url 부분을 JSON 문자열로 */
    @JvmStatic
    fun getJson(body: String): String =
        String(Base64.decode(body, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)

    @JvmStatic
    fun getTokenPayload(json: String): TokenPayload? = Gson().fromJson(json, TokenPayload::class.java)
}
