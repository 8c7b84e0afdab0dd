/*
 * Gson maps a JSON reply onto these five fields. Each field is nullable and defaults to null, so
 * any missing key leaves its field null.
 */
package com.valmefen.library.openid.token.model

import com.google.gson.annotations.SerializedName

data class LoginOtp(
        @SerializedName("result") val result : String?=null,
        @SerializedName("code") val code : String?= null,
        @SerializedName("message") val message : String?= null,
        @SerializedName("memNo") val memNo : String?= null,
        @SerializedName("otp") val otp : String?= null
)
