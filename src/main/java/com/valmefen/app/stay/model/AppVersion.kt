package com.valmefen.app.stay.model

import com.google.gson.annotations.SerializedName

/**
 * 앱 버전 정보 가져오기
 */
data class AppVersion(
    @SerializedName("appVersion")
    val appVersion: String?,

    @SerializedName("osType")
    val osType: String?,

    @SerializedName("appType")
    val appType: String?,

    @SerializedName("checkinnow")
    val versionInfo: VersionInfo?
)
