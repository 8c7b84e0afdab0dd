/*
 * Holds token payload claims read by Gson, with each JSON key mapped to a property of the same
 * name. Every field is nullable and defaults to null, so a missing key leaves its property null.
 */
package com.valmefen.library.openid.token.model

import com.google.gson.annotations.SerializedName

/**
 * The iat and exp time claims are stored as strings, so callers must parse them before doing any
 * date arithmetic.
 */
data class TokenPayload(
    @SerializedName("access_token")
    val access_token: String? = null,
    @SerializedName("sub")
    val sub: String? = null,
    @SerializedName("hmno")
    val hmno: String? = null,
    @SerializedName("tmno")
    val tmno: String? = null,
    @SerializedName("mno")
    val mno: String? = null,
    @SerializedName("nm")
    val nm: String? = null,
    @SerializedName("grd")
    val grd: String? = null,
    @SerializedName("set_cookies")
    val set_cookies: String? = null,
    @SerializedName("iss")
    val iss: String? = null,
    @SerializedName("iat")
    val iat: String? = null,
    @SerializedName("exp")
    val exp: String? = null,
    @SerializedName("aud")
    val aud: String? = null,
    @SerializedName("retUrl")
    val retUrl: String? = null,
)
