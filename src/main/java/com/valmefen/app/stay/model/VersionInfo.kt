package com.valmefen.app.stay.model

import com.google.gson.annotations.SerializedName

/**
 * 앱 버전 정보 가져오기
 */
data class VersionInfo(
    @SerializedName("recent")
    val recent: String?,

    @SerializedName("min")
    val min: String?,

    @SerializedName("target")
    val target: String?
)
