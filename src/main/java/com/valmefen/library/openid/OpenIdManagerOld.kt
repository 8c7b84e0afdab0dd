package com.valmefen.library.openid

import android.app.Activity
import android.content.Intent

/**
 * 이전 방식의 로그인: 웹 로그인이 남긴 쿠키(INTERPARK_SNO)로 앱 로그인을 이어 받는다.
 * 이 앱은 OTP 로그인(interparkopenid://sns)을 쓰므로 [mIsUse]는 꺼져 있다.
 */
object OpenIdManagerOld {
    @JvmField
    var mIsUse = false

    /** 웹 로그인의 쿠키를 웹화면을 연 화면에 넘기고 웹화면을 닫는다 */
    @JvmStatic
    fun interparkLoginSync(activity: Activity, cookies: String?, sectionType: String?) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("COOKIES", cookies).putExtra("SECTION_TYPE", sectionType))
        activity.finish()
    }
}
