/*
 * Turns a signed ID token into member data and keeps that data both in the `member` object and in
 * OpenIdTokenPref. getPayload reads the token body into a TokenPayload. Its fields either go
 * through decrypt or are re-keyed by getServerSeedMemNo, and getCookieValue expands the payload's
 * set_cookies into a pipe-joined cookie string. The setMemberInfo overloads do one of three
 * things: rebuild `member` from the stored token, clear it when no token is stored, or patch it
 * field by field from a login result map. The genLoginParameter builders produce the JSON bodies
 * for login requests. Stored gender, birth date and marketing agreement are read back into
 * `member` on every rebuild, which is why clearMember resets them together with the token.
 */
package com.valmefen.library.openid

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valmefen.library.openid.security.OpenIdSecurityDigest
import com.valmefen.library.openid.token.MemberResponseField
import com.valmefen.library.openid.token.OpenIdClientId
import com.valmefen.library.openid.token.OpenIdJWTUtil
import com.valmefen.library.openid.token.OpenIdOsTp
import com.valmefen.library.openid.token.OpenIdTokenPref
import com.valmefen.library.openid.token.RequestField
import com.valmefen.library.openid.token.model.OpenIdMember
import com.valmefen.library.openid.token.model.TokenPayload

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * Open so that subclasses can reach the protected request builders, getPayload and the
 * setMemberInfo overloads.
 */
open class BaseOpenIdManager {
    /** 멤버 정보 저장 객체 */
    var member: OpenIdMember= OpenIdMember()
        /**
         * Only setMemberInfo(context, idToken) replaces the whole object. clearMember and the map
         * overload change the current instance in place, so a reference a caller holds goes stale
         * after a full rebuild.
         */
        private set

    /** 인터파크 클라이언트 아이디 */
    var clientId: OpenIdClientId = OpenIdClientId.SHOP_APP

    protected var reqSite = "20"

    // OpenId 쿠키값 반환
    private fun getCookieValue(context: Context?, idToken: String): String {
        var cookieValue: String? = null
        val payload = getPayload(idToken)
        // When the payload has a non-empty set_cookies value, it is decrypted and expanded by
        // getCookieValues. An unreadable payload, or a missing or empty set_cookies, takes the
        // elvis branch, and the raw idToken becomes the cookie value.
        payload?.set_cookies?.takeIf { it.isNotEmpty() }?.let { setCookies ->
            cookieValue = getCookieValues(context, idToken, decrypt(setCookies))
        } ?: let {
            cookieValue = idToken
        }

        // Falls back to the token itself, so the result is never null.
        return cookieValue ?: idToken
    }

    // 기존 Interpark Api Header쿠기 구조의 Cookies 값 반환
    private fun getCookieValues(context: Context?, idToken: String, jsonString: String): String? {
        var appInfo: String? = null
        var cookieValues = ""

        // If the JSON fails to parse, the exception is only printed. The pairs built so far are
        // kept, and the app info and token are still appended after a leading separator.
        try {
            val jsonObject = Gson().fromJson(jsonString, JsonObject::class.java)

            // Each top-level entry becomes key=value in object order, joined by "|". For example,
            // {"A":"1","B":2} gives A=1|B=2.
            for ((key, value) in jsonObject.entrySet()) {
                if (cookieValues.isNotEmpty()) cookieValues += "|"
                // toString on a string element yields quoted JSON, so every double quote is
                // removed. This also strips quotes inside nested objects or arrays, which stay in
                // flattened JSON text.
                cookieValues += key + "=" + value.toString().replace("\"", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty app info leaves appInfo null, so no APP_INFO pair is written.
        OpenIdManager.getAppInfo(context).let { if (it.isNotEmpty()) appInfo = it }

        appInfo?.let {
            cookieValues += "|" + OpenIdConfig.CookieKey.APP_INFO.key + "="
            // Pipes inside the app info become "@@" so they cannot split the outer pipe-separated
            // list; getOpenIdAppInfo turns them back.
            cookieValues += it.replace("|", "@@")
            DLog.d("getCookieValues appInfo = $appInfo")
        }
        // 아이디 토큰 추가
        cookieValues += "|" + OpenIdConfig.CookieKey.ID_TOKEN.key + "="
        // The ID token pair is always last, even when the cookie JSON could not be read.
        cookieValues += idToken
        DLog.d("getCookieValues cookieValues length = ${cookieValues.length}")

        return cookieValues
    }

    private fun getInterparkTempGuest(memNo: String?): String {
        return if(memNo.isNullOrEmpty()) "" else decrypt(memNo)
    }

    private fun getServerSeedMemNo(memNo: String): String {
        // Empty input returns at once, without calling the cipher.
        if (memNo.isEmpty()) return ""
        var serverSeedMemNo = ""

        // Re-keys cookie-seed cipher text to the server-seed key, removes newlines from the cipher
        // output, then URL-encodes it as UTF-8. Any exception is swallowed and leaves an empty
        // string, so callers cannot tell a failed conversion from a missing number.
        try {
            // 토큰의 memNo 값은 cookieSeedMemNo 서버처럼 사용할 수 있도록 변환
            serverSeedMemNo = changeEncrypt(memNo, "YOUR_COOKIE_SEED_KEY", "YOUR_SERVER_SEED_KEY")
                .replace("\n", "").let { encMemNo ->
                    URLEncoder.encode(encMemNo, "UTF-8")
                }
            serverSeedMemNo = serverSeedMemNo.trim()
        } catch (e: Exception) {
        }

        return serverSeedMemNo
    }

    // 암호화 디코딩, 변환, 인코딩 재사용부분
    fun changeEncrypt(
        data: String,
        beforeKey: String = "YOUR_COOKIE_SEED_KEY",
        afterKey: String = "YOUR_SERVER_SEED_KEY",
        charSet: String = "UTF-8"
    ): String {
        // The intermediate plain text is always decoded as UTF-8. charSet affects only the new
        // cipher text.
        val decrypted = decrypt(data, beforeKey, "UTF-8")
        return encrypt(decrypted, afterKey, charSet)
    }

    /** 멤버정보 초기화 -[OpenIdMember] */
    protected fun clearMember(context: Context?) {
        // Resets the in-memory member first, then the stored token and profile values. The gender,
        // birth year and agreement written here are what later token-based rebuilds read back.
        member.clear()
        OpenIdTokenPref.setCurrentIdToken(context, "", "clearMember")
        OpenIdTokenPref.setMemberGender(context, "N")
        OpenIdTokenPref.setMemberBirthDate(context, "1900")
        OpenIdTokenPref.setMemberMarketingAgreeYn(context, "")
    }


    // 토큰을 멤버객체([OpenIdMember])로 반환
    internal fun convertTokenToMemberInfo(context: Context?, idToken: String, appId: OpenIdClientId?, appFlavorName: String?): OpenIdMember? {
        // Returns null only for an empty token. A token whose payload cannot be read still yields
        // a member: each decrypted field comes from decrypt("") and each server-seed field is
        // empty.
        if(idToken.isEmpty()) return null

        var id = ""
        var name = ""
        var memNo = ""
        var serverSeedMemNo = ""
        var ticketNo = ""
        var serverSeedTicketNo = ""
        var tourNo = ""
        var serverSeedTourNo = ""
        var grade = ""
        var gender = ""
        var birthDate = ""
        var cookieVal = ""
        var tempGuest = ""
        var cookieSeedTempGuestEncrypted = ""
        var accessToken = ""
        var agreeYn = ""

        // Parsed once; null when the token body cannot be read, so every field below falls back to
        // "".
        val payload = getPayload(idToken)

        // 아이디
        decrypt(payload?.sub ?: "").let { sub -> id = sub }
        // 이름
        decrypt(payload?.nm ?: "").let { nm -> name = nm }

        // 회원번호
        decrypt(payload?.mno ?: "").let { mno -> memNo = mno }
        // * serverSeed 비대칭키 회원번호
        serverSeedMemNo = getServerSeedMemNo(payload?.mno ?: "")

        // 티켓 회원번호
        decrypt(payload?.hmno ?: "").let { hmno -> ticketNo = hmno }
        // * serverSeed 비대칭키 회원번호
        serverSeedTicketNo = getServerSeedMemNo(payload?.hmno ?: "")

        // 투어 회원번호
        decrypt(payload?.tmno ?: "").let { tmno -> tourNo = tmno }
        // * serverSeed 비대칭키 회원번호
        serverSeedTourNo = getServerSeedMemNo(payload?.tmno ?: "")

        // 회원등급
        decrypt(payload?.grd ?: "").let { grd -> grade = grd }

        // 회원성별
        gender = OpenIdTokenPref.getMemberGender(context)
        // 회원생년월일
        birthDate = OpenIdTokenPref.getMemberBirthDate(context)

        // cookieVal
        cookieVal = getCookieValue(context, idToken)
        // 게스트
        tempGuest = decrypt(payload?.mno ?: "")
        // The token's mno is already cookie-seed cipher text (decrypt above uses that default
        // key), so it is only URL-encoded here, not encrypted again.
        cookieSeedTempGuestEncrypted = URLEncoder.encode(payload?.mno ?: "", "UTF-8").trim()

        // 회원 마케팅 수신 동의여부
        agreeYn = OpenIdTokenPref.getMemberMarketingAgreeYn(context)

        // OpenId AcccessToken 값
        accessToken = decrypt(payload?.access_token ?: "")

        // A detached object that also carries the access token and the raw token. The `member`
        // property is not changed, because this local shadows it.
        val member = OpenIdMember(
            id = id,
            name = name,
            no = memNo,
            serverSeedEncryptedNo = serverSeedMemNo,
            ticketNo = ticketNo,
            serverSeedTicketEncryptedNo = serverSeedTicketNo,
            tourNo = tourNo,
            serverSeedTourEncryptedNo = serverSeedTourNo,
            grade = grade,
            gender = gender,
            birthDate = birthDate,
            cookieVal = cookieVal,
            tempGuest = tempGuest,
            cookieSeedTempGuestEncrypted = cookieSeedTempGuestEncrypted,
            marketingYn = agreeYn,
            accessToken = accessToken,
            token = idToken,

            clientId = appId,
            sourceAppPackageName = appFlavorName
        )

        DLog.d("convertTokenToMemberInfo member :: $member")

        return member
    }


    /**
     *   ------------------------------
     *       public methods
     * ------------------------------
     */


    /** 복호화 - decrypt */
    fun decrypt(data: String, key: String = "YOUR_COOKIE_SEED_KEY", charSet: String = "EUC-KR"): String {
        // Tries the requested charset first. Any exception, including an unknown charset name from
        // Charset.forName, triggers one retry with UTF-8, and a failure there reaches the caller.
        try {
            return OpenIdSecurityDigest.decrypt(data, key, Charset.forName(charSet))
        } catch (e: Exception) {
            return OpenIdSecurityDigest.decrypt(data, key, Charset.forName("UTF-8"))
        }
    }

    /** 암호화 - encrypt */
    fun encrypt(data: String, key: String = "YOUR_COOKIE_SEED_KEY", charSet: String = "EUC-KR"): String {
        // Same fallback as decrypt: one retry with UTF-8, after which exceptions propagate.
        try {
            return OpenIdSecurityDigest.encrypt(data, key, Charset.forName(charSet))
        } catch (e: Exception) {
            return OpenIdSecurityDigest.encrypt(data, key, Charset.forName("UTF-8"))
        }
    }


    /** RequestToken 값제조 - getTokenParameter */
    fun getTokenParameter(accessToken: String): JsonObject {
        // Produces a one-property body holding only the access token.
        val jsonObject = JsonObject()
        with(RequestField) {
            jsonObject.addProperty(ACCESS_TOKEN, accessToken)
        }
        return jsonObject
    }


    /*
     * 앱 키로 암호화된 값을 인증 키 암호화 값으로 변환, 결과가 비어 있으면 null
     */
    protected fun getChangeEncrypt(data: String): String? {
        // Re-keys with EUC-KR output. The inner `return` makes an empty result come back as null
        // instead of "".
        return changeEncrypt(
            data,
            "APP_KEY_PLACEHOLDER",
            "YOUR_AUTH_KEY",
            "EUC-KR"
        ).let { return if (it.isEmpty()) null else it }
    }

    /*
        로그인 아이디, 비밀번호 POST 파라미터값 제조
    */
    protected fun genLoginParameter(
        id: String, pwd: String, clientId: String, pcId: String, agreeAutoLogin: Boolean?
    ): JsonObject {
        // The password login body. RETURN_URL is always sent as an empty string.
        val jsonObject = JsonObject()
        with(RequestField) {
            jsonObject.addProperty(MEMBER_ID, id)
            jsonObject.addProperty(MEMBER_PASSWORD, pwd)
            jsonObject.addProperty(CLIENT_ID, clientId)
            // OS_TYPE is fixed to the app value for every login builder here.
            jsonObject.addProperty(OS_TYPE, OpenIdOsTp.OS_APP.tp)
            jsonObject.addProperty(PC_ID, pcId)
            jsonObject.addProperty(RETURN_URL, "")

            // 자동 로그인 정보제공 동의여부 : 동의 Y, 동의안함 N
            agreeAutoLogin?.let {
                // Added only when agreeAutoLogin is non-null: true gives "Y", false gives "N", and
                // null leaves the key out.
                jsonObject.addProperty(AUTO_LOGIN_YN, (if (it) "Y" else "N"))
            }
        }
        return jsonObject
    }

    /*
        아이디 토큰 로그인 POST 파라미터값 제조
    */
    protected fun genLoginParameter(
        idToken: String, clientId: String, pcId: String, agreeAutoLogin: Boolean?
    ): JsonObject {
        // Same body as the password overload, with ID_TOKEN in place of MEMBER_ID and
        // MEMBER_PASSWORD.
        val jsonObject = JsonObject()
        with(RequestField) {
            jsonObject.addProperty(ID_TOKEN, idToken)
            jsonObject.addProperty(CLIENT_ID, clientId)
            jsonObject.addProperty(OS_TYPE, OpenIdOsTp.OS_APP.tp)
            jsonObject.addProperty(PC_ID, pcId)
            jsonObject.addProperty(RETURN_URL, "")

            // 자동 로그인 정보제공 동의여부 : 동의 Y, 동의안함 N
            agreeAutoLogin?.let {
                jsonObject.addProperty(AUTO_LOGIN_YN, (if (it) "Y" else "N"))
            }
        }
        return jsonObject
    }

    /*
     * OpenID OTP 로그인
     * 요청 POST 파라미터값 제조
     */
    protected fun genOtpLoginParameter(
        otp: String,
        snsTp: String,
        clientId: String,
        pcId: String,
        agreeAutoLogin: Boolean?
    ): JsonObject {
        // OTP and SNS_TP take the place of credentials; the other fields match the two
        // genLoginParameter overloads.
        val jsonObject = JsonObject()
        with(RequestField) {
            jsonObject.addProperty(OTP, otp)
            jsonObject.addProperty(SNS_TP, snsTp)
            jsonObject.addProperty(CLIENT_ID, clientId)
            jsonObject.addProperty(OS_TYPE, OpenIdOsTp.OS_APP.tp)
            jsonObject.addProperty(PC_ID, pcId)
            jsonObject.addProperty(RETURN_URL, "")

            // 자동 로그인 정보제공 동의여부 : 동의 Y, 동의안함 N
            agreeAutoLogin?.let {
                jsonObject.addProperty(AUTO_LOGIN_YN, (if (it) "Y" else "N"))
            }
        }

        return jsonObject
    }

    fun getFlavorName(context: Context?): String {
        var flavor = ""
        // AppFlavorName을 Shop과 Tour구분을 위해서 사용
        try {
            // Reads the clientId held by OpenIdManager, not this instance's clientId property.
            val clientPackageName = OpenIdManager.clientId.packageName
            var appPackageName = context?.packageName ?: "";
            appPackageName = appPackageName.replace(clientPackageName,"");
            // The shorter sample prefix is removed first. So com.valmefen.openidsampletour.dev
            // becomes tour.dev, the next replace finds nothing, and the dots are removed to give
            // tourdev.
            appPackageName = appPackageName.replace("com.valmefen.openidsample", "")
            appPackageName = appPackageName.replace("com.valmefen.openidsampletour", "")
            // For example, client package a.b running as a.b.prod leaves .prod, then prod. When
            // the app package equals the client package, the result is empty.
            flavor = if(appPackageName.isNotEmpty()) appPackageName.replace(".", "") else appPackageName
        } catch (e: Exception) {
            // A null context or any exception leaves the flavor empty.
            e.printStackTrace()
        }

        return flavor ?: ""
    }

    /** [clientId]값이 설치된 APP패키지 명과 일치하는지 검사(유무) */
    fun isInstalledApp(context: Context?, clientId: OpenIdClientId?): Boolean {
        // Becomes true when any candidate package resolves. The loop still checks every candidate
        // and logs each one that is missing.
        var isInstalledApp = false
        if (context != null && clientId != null) {
            val pkgMgr = context.packageManager
            val clientIdList: MutableList<String> = mutableListOf(clientId.packageName)
            // With logging on, the .prod and .dev variants of the client package also count as
            // installed.
            if(DLog.showLog) {
                // 릴리즈에서 안쓰는 테스트 코드
                var packageName = clientId.packageName
                clientIdList.add("${packageName}.prod");  clientIdList.add("${packageName}.dev");
            }
            var appPkg = context?.getPackageName()
            // A package containing openidsampletour also contains openidsample, so for the tour
            // sample both blocks add candidates.
            if(appPkg?.contains("com.valmefen.openidsample") == true) {
                clientIdList.add("com.valmefen.openidsample");
                clientIdList.add("com.valmefen.openidsample.prod");
            }
            appPkg = context?.getPackageName()
            if(appPkg?.contains("com.valmefen.openidsampletour") == true) {
                clientIdList.add("com.valmefen.openidsampletour");
                clientIdList.add("com.valmefen.openidsampletour.prod");
            }
            for (element in clientIdList) {
                try {
                    // Throws NameNotFoundException for a missing package. On Android 11 and later,
                    // a package not visible to this app ends up here as well.
                    pkgMgr.getPackageInfo(element, PackageManager.GET_ACTIVITIES)
                    isInstalledApp = true
                } catch (e: PackageManager.NameNotFoundException) {
                    DLog.e("설치되지 않은 앱 :: $element")
                }
            }
        }
        return isInstalledApp
}

    // OpenId 인증토큰 삭제
    fun removeTokenFromSharedPreference(context: Context) {
        // Clears only the stored token. Unlike clearMember, it leaves `member` and the stored
        // gender, birth date and agreement untouched.
        OpenIdTokenPref.setCurrentIdToken(context, "", "removeTokenFromSharedPreference")
    }

    fun isAgreeAutoLogin(context: Context?): Boolean = OpenIdTokenPref.isAgreeAutoLogin(context)

    /*
        로그인 상태확인 - isLoggedIn
        - 모바일 로그인시 요청한 Id토큰 데이터 확인하여 이 값을 제공하도록 해야함.
    */
    fun isLoggedIn(context: Context?): Boolean {
        // Any non-empty stored token counts as logged in; nothing here checks expiry or signature.
        return isLoggedIn(OpenIdTokenPref.getCurrentIdToken(context, "isLoggedIn"))
    }

    private fun isLoggedIn(idToken: String): Boolean {
        return idToken.length > 0
    }

    /*
        로그인시 멤버정보 구성 - setMemberInfo
        로그인, 비로그인 상태 내 멤버정보 삭제  - setMemberInfo
        */
    protected fun setMemberInfo(context: Context?) {
        // Reads the stored token on the io scheduler and rebuilds `member` on the main thread. The
        // call returns before `member` changes.
        Observable.fromCallable {
            OpenIdTokenPref.getCurrentIdToken(context, "setMemberInfo")
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ token ->
            setMemberInfo(context, token)
        },{ throwable ->
            throwable.printStackTrace()
        })
    }

    protected fun setMemberInfo(context: Context?, idToken: String) {
        // Checks the stored token, not the argument. An empty stored token clears the member
        // whatever idToken is, while a stored token with an empty idToken leaves `member` as it
        // is.
        if (!isLoggedIn(context)) return clearMember(context)

        if (idToken.isEmpty()) return

        var id = ""
        var name = ""
        var no = ""
        var serverSeedMemNo = ""
        var ticketNo = ""
        var serverSeedTicketNo = ""
        var tourNo = ""
        var serverSeedTourNo = ""
        var grade = ""
        var gender = ""
        var birthDate = ""
        var cookieVal = ""
        var tempGuest = ""
        var cookieSeedTempGuestEncrypted = ""
        var agreeYn = ""

        // Null when the token body cannot be read; every field then falls back to an empty input.
        var payload = getPayload(idToken)

        // 아이디
        id = decrypt(payload?.sub ?: "")
        // 이름
        name = decrypt(payload?.nm ?: "")

        // 회원번호
        no = decrypt(payload?.mno ?: "")
        // * ServerSeed 비대칭키 회원번호
        serverSeedMemNo = getServerSeedMemNo(payload?.mno ?: "")

        // 티켓 회원번호
        ticketNo = decrypt(payload?.hmno ?: "")
        // * ServerSeed 비대칭키 회원번호
        serverSeedTicketNo = getServerSeedMemNo(payload?.hmno ?: "")

        // 투어 회원번호
        tourNo = decrypt(payload?.tmno ?: "")
        // * ServerSeed 비대칭키 회원번호
        serverSeedTourNo = getServerSeedMemNo(payload?.tmno ?: "")

        // 회원등급
        grade = decrypt(payload?.grd ?: "")

        // 회원성별
        gender = OpenIdTokenPref.getMemberGender(context)
        // 회원생년월일
        birthDate = OpenIdTokenPref.getMemberBirthDate(context)

        // cookieVal
        cookieVal = getCookieValue(context, idToken)
        // 게스트
        tempGuest = decrypt(payload?.mno ?: "")
        // The raw mno is cookie-seed cipher text, so it is only URL-encoded.
        cookieSeedTempGuestEncrypted = URLEncoder.encode(payload?.mno ?: "", "UTF-8").trim()
        // 회원 마케팅 수신 동의여부
        agreeYn = OpenIdTokenPref.getMemberMarketingAgreeYn(context)

        // Replaces `member` with a new object that takes this instance's clientId and the flavor
        // from getFlavorName. The access token and raw token are not passed here.
        member = OpenIdMember(
            id = id,
            name = name,
            no = no,
            serverSeedEncryptedNo = serverSeedMemNo,
            ticketNo = ticketNo,
            serverSeedTicketEncryptedNo = serverSeedTicketNo,
            tourNo = tourNo,
            serverSeedTourEncryptedNo = serverSeedTourNo,
            grade = grade,
            gender = gender,
            birthDate = birthDate,
            cookieVal = cookieVal,
            tempGuest = tempGuest,
            cookieSeedTempGuestEncrypted = cookieSeedTempGuestEncrypted,

            marketingYn = agreeYn,

            clientId = clientId,
            sourceAppPackageName = getFlavorName(context)
        )

        DLog.d("setMemberInfo idToken :: $member")
    }

    protected fun setMemberInfo(context: Context?, isUpdate: Boolean, resultMap: Map<String, String>, idToken: String?) {
        // Without isUpdate, the member and stored profile are cleared first, so keys missing from
        // resultMap stay cleared. With isUpdate, missing or empty keys keep their current values.
        if (!isUpdate) clearMember(context)

        // The token is written on the io scheduler, while the member fields below change at once.
        // Right after this call, `member` can hold new values before isLoggedIn sees the token.
        if (!idToken.isNullOrEmpty()) {
            Observable.fromCallable {
                DLog.d(":::::::::::::::::::::::::: 로그인 토큰 저장 시작 ::::::::::::::::::::::::::")
                OpenIdTokenPref.setCurrentIdToken(context, idToken, "setMemberInfo")
                true
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                DLog.d(":::::::::::::::::::::::::: 로그인 토큰 저장 완료 ::::::::::::::::::::::::::")
            },{ throwable ->
                throwable.printStackTrace()
            })
        }

        resultMap["USER_ID"]?.let { if(it.isNotEmpty()) member.id = it }
        resultMap["USER_NAME"]?.let { if(it.isNotEmpty()) member.name = it }

        // 회원번호
        resultMap["MEM_NO"]?.let { encryptedMemNo ->
            if(encryptedMemNo.isNotEmpty()) {
                // MEM_NO arrives as URL-encoded server-seed cipher text, the form
                // getServerSeedMemNo produces. It is decoded and decrypted to the plain number,
                // kept as received, then encrypted with the cookie-seed key and URL-encoded.
                member.no = decrypt(URLDecoder.decode(encryptedMemNo, "UTF-8"), "YOUR_SERVER_SEED_KEY")
                member.serverSeedEncryptedNo = encryptedMemNo
                member.cookieSeedEncryptedNo = URLEncoder.encode(encrypt(member.no, "YOUR_COOKIE_SEED_KEY"), "UTF-8").trim()
            }
        }

        // 티켓 회원번호
        resultMap["HMEM_NO"]?.let { encryptedMemNo ->
            if(encryptedMemNo.isNotEmpty()) {
                // The ticket number goes through the same three forms as MEM_NO.
                member.ticketNo = decrypt(URLDecoder.decode(encryptedMemNo, "UTF-8"), "YOUR_SERVER_SEED_KEY")
                member.serverSeedTicketEncryptedNo = encryptedMemNo
                member.cookieSeedTicketEncryptedNo = URLEncoder.encode(encrypt(member.ticketNo, "YOUR_COOKIE_SEED_KEY"), "UTF-8").trim()
            }
        }

        // 투어 회원번호
        resultMap["TMEM_NO"]?.let { encryptedMemNo ->
            if(encryptedMemNo.isNotEmpty()) {
                // The tour number goes through the same three forms as MEM_NO.
                member.tourNo = decrypt(URLDecoder.decode(encryptedMemNo, "UTF-8"), "YOUR_SERVER_SEED_KEY")
                member.serverSeedTourEncryptedNo = encryptedMemNo
                member.cookieSeedTourEncryptedNo = URLEncoder.encode(encrypt(member.tourNo, "YOUR_COOKIE_SEED_KEY"), "UTF-8").trim()
            }
        }

        // 회원등급
        resultMap["MEM_GRADE"]?.let {
            if(it.isNotEmpty()) member.grade = it
        }

        // 회원성별
        resultMap["MEM_SEX"]?.let { sex ->
            if(sex.isNotEmpty()) {
                member.gender = sex
                // Persisted so that later token-based rebuilds, which take gender from
                // preferences, keep it.
                OpenIdTokenPref.setMemberGender(context, sex)
            }
        }

        // 회원생년월일 MEM_BIRTH_DATE
        resultMap["MEM_BIRTH_DATE"]?.let { birthDate ->
            if(birthDate.isNotEmpty()) {
                member.birthDate = birthDate
                // Persisted for the same reason as gender: token rebuilds read the birth date from
                // preferences.
                OpenIdTokenPref.setMemberBirthDate(context, birthDate)
            }
        }

        // 임시 게스트 번호
        resultMap["TEMPINTERPARK_GUEST"]?.let {
            if(it.isNotEmpty()) {
                member.tempGuest = it
                // This value is plain text, so it is encrypted with the cookie-seed key before
                // URL-encoding. The token paths only URL-encode the already encrypted mno.
                member.cookieSeedTempGuestEncrypted = URLEncoder.encode(encrypt(it, "YOUR_COOKIE_SEED_KEY"), "UTF-8").trim()
            }
        }

        // cookieVal
        resultMap["COOKIE_VAL"]?.let {
            // Used as received; it is not rebuilt from set_cookies here.
            if(it.isNotEmpty()) member.cookieVal = it
        }

        // 회원 마케팅 수신 동의여부 MARKETING_AGREE_YN
        resultMap["MARKETING_AGREE_YN"]?.let { agreeYn ->
            if(agreeYn.isNotEmpty()) {
                member.marketingYn = agreeYn
                // Persisted so that the next token rebuild reads the same agreement.
                OpenIdTokenPref.setMemberMarketingAgreeYn(context, agreeYn)
            }
        }
        
        DLog.d("setMemberInfo resultMap :: $member")
    }

    /*
    토큰 payload로 로그인 데이터 맵 반환 - getLoginDataMap
    */
    protected fun getLoginDataMap(context: Context?, idToken: String, payload: TokenPayload): MutableMap<String, String?> {
        // Builds the key shape that the map overload of setMemberInfo reads. The number keys hold
        // URL-encoded server-seed cipher text, which that overload decodes back. A missing payload
        // field maps to null.
        return mutableMapOf<String, String?>().apply {
            with(MemberResponseField) {
                put("USER_ID", payload.sub?.let { decrypt(it) })
                put("USER_NAME", payload.nm?.let { decrypt(it) })
                put("MEM_NO", payload.mno?.let { getServerSeedMemNo(it) })
                put("TMEM_NO", payload.tmno?.let { getServerSeedMemNo(it) })
                put("HMEM_NO", payload.hmno?.let { getServerSeedMemNo(it) })
                put("MEM_GRADE", payload.grd?.let { decrypt(it) })

                // Plain decrypted mno, which the map overload re-encrypts with the cookie-seed
                // key.
                put("TEMPINTERPARK_GUEST", payload.mno?.let { decrypt(it) })
                // Always present, falling back to the raw token as in getCookieValue.
                put("COOKIE_VAL", getCookieValue(context, idToken))
            }
        }
    }

    fun getMember(key: String): String {
        // Reads from the current instance, which setMemberInfo(context, idToken) may replace.
        return member.getValue(key)
    }

    internal fun getMemNoFromIdToken(idToken: String): String {
        var serverSeedEncryptedNo = ""
        // Empty when the payload is unreadable, mno is missing, or the conversion fails.
        getPayload(idToken)?.let { payload ->
            // * ServerSeed 비대칭키 회원번호
            serverSeedEncryptedNo = getServerSeedMemNo(payload.mno ?: "")
        }
        return serverSeedEncryptedNo
    }

    /** 아이디 토큰의 payload 반환 - getPayload */
    protected fun getPayload(idToken: String): TokenPayload? = try {
        // Any exception while extracting or parsing the body gives null, so callers treat an
        // unreadable token like one with no fields.
        val body = OpenIdJWTUtil.getBody(idToken)
        OpenIdJWTUtil.getTokenPayload(OpenIdJWTUtil.getJson(body))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    // 앱 정보 앞 6개 항목에 제조사를 붙여 반환
    protected fun getOpenIdAppInfo(appInfo: String): String {
        // Reverses the "@@" escaping from getCookieValues before splitting.
        val decodedAppInfo = appInfo.replace("@@", "|")
        // Keeps at most the first six items. For example, a@@b|c becomes a|b|c, and eight items
        // are cut to six.
        val array = decodedAppInfo.split("|")
            .filterIndexed { i, _ -> i < 6 }.toMutableList()

        // The device manufacturer is always appended as the last item, even when appInfo is empty.
        return array.joinToString(separator = "|") + "|" + Build.MANUFACTURER
    }
}
