/*
 * Gson maps the code, message and result keys of a JSON reply onto these non-null strings.
 */
package com.valmefen.library.openid.token.model

import com.google.gson.annotations.SerializedName

data class MktAgreeInfoResponse(
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
    @SerializedName("result") val result: String
)
