/*
 * Gson maps a JSON reply whose code and message are required, while idToken and dormTargetUrl
 * default to null when absent.
 */
package com.valmefen.library.openid.token.model

import com.google.gson.annotations.SerializedName

data class OpenIdResponse(
    @SerializedName("code") val code: String,
    @SerializedName("message") val message: String,
    @SerializedName("idToken") val idToken: String? = null,
    @SerializedName("dormTargetUrl") val dormTargetUrl: String? = null
)
