/*
 * Singleton that runs the OpenId account calls and opens the member web pages. init sets the
 * client id and the OpenIdInterface class, which later requests and getInterface read. Login, OTP
 * login, member status and logout build their parameters, send them through the NetworkManager
 * service for API_URL, and all pass through request. request turns the answer into a flat string
 * map, fills and stores member data when an id token arrives, and calls the listener. The web
 * pages all open JoinWebViewActivity under one request code, and the find and modify pages carry
 * the setEgsInfo values in their query.
 */
package com.valmefen.library.openid

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.valmefen.library.openid.joinwebview.JoinWebViewActivity
import com.valmefen.library.openid.network.NetworkManager
import com.valmefen.library.openid.token.MemberResponseField
import com.valmefen.library.openid.token.OpenIdClientId
import com.valmefen.library.openid.token.OpenIdTokenPref
import com.valmefen.library.openid.token.RequestField
import com.valmefen.library.openid.token.model.OpenIdResponse

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * OpenId 로그인 / 로그아웃 / 회원상태 확인과 회원 웹화면(가입, SNS 로그인, 아이디 / 비밀번호 찾기, 회원정보 수정).
 * 결과는 [InterparkAPIListener.onSuccess]에 RES_CODE, RES_MESSAGE와, 아이디 토큰을 받았으면
 * [getLoginDataMap]의 회원 정보(USER_ID, USER_NAME, MEM_NO, TEMPINTERPARK_GUEST, MEM_GRADE, COOKIE_VAL ...)로 온다.
 */
object OpenIdManager : BaseOpenIdManager() {

    /**
     * API_URL is the base of every NetworkManager call here; MEMBER_URL prefixes only the find-id,
     * find-password and modify pages.
     */
    private const val API_URL = "https://apis.openid.example"
    private const val MEMBER_URL = "https://member.shop.example"

    /** 서버에 닿지 못했을 때 / 로그인 값을 바꾸지 못했을 때의 onFailed 코드 */
    private const val ERROR_NETWORK = -1
    private const val ERROR_PARAMETER = -2

    /**
     * Only the class is kept, so getInterface can build the instance lazily with its no-argument
     * constructor; init clears the cached instance so that a newly given class takes effect.
     */
    private var interfaceClass: Class<out OpenIdInterface>? = null
    private var openIdInterface: OpenIdInterface? = null

    /** EGS 로그 정보: 기기 아이디(pcId)와 사이트 구분(예: 62 하우징) */
    private var egsPcId = ""
    /**
     * Read only when a find or modify page opens, so setEgsInfo must run before those pages for
     * their query to carry real values.
     */
    private var egsSiteTp = ""

    @JvmStatic
    fun showLog(show: Boolean) {
        DLog.showLog = show
    }

    /** 앱의 클라이언트 아이디와 [OpenIdInterface] 구현을 정하고, 저장된 토큰으로 회원 정보를 되살린다 */
    @JvmStatic
    fun init(context: Context, clientId: OpenIdClientId, interfaceClass: Class<out OpenIdInterface>) {
        // Order matters: the class is set and the cached instance cleared before getInterface is
        // called, so app info and device id come from a fresh instance of the new class;
        // setMemberInfo runs last.
        this.clientId = clientId
        this.interfaceClass = interfaceClass
        openIdInterface = null
        OpenIdTokenPref.setAppInfo(context, getInterface(context)?.getAppInfo(context))
        OpenIdTokenPref.setDeviceId(context, getInterface(context)?.getDeviceId(context))
        setMemberInfo(context)
    }

    @JvmStatic
    fun setEgsInfo(pcId: String, siteTp: String) {
        egsPcId = pcId
        egsSiteTp = siteTp
    }

    @JvmStatic
    fun getInterface(context: Context?): OpenIdInterface? {
        // Built at most once per init. On failure the error is logged and null returned, and since
        // the field stays null the next call tries again.
        if (openIdInterface == null) {
            openIdInterface = try {
                interfaceClass?.getDeclaredConstructor()?.newInstance()
            } catch (e: Exception) {
                DLog.e("getInterface : $e")
                null
            }
        }
        return openIdInterface
    }

    /**
     * Falls back to the value init stored in OpenIdTokenPref when there is no interface or it
     * returns null.
     */
    @JvmStatic
    fun getAppInfo(context: Context?): String =
        getInterface(context)?.getAppInfo(context) ?: OpenIdTokenPref.getAppInfo(context)

    /** 아이디 / 비밀번호 로그인: encId, encPw는 앱 키로 암호화한 값 */
    @JvmStatic
    fun interparkLogin(context: Context?, encId: String, encPw: String, deviceId: String, autoLogin: Boolean, listener: InterparkAPIListener?) {
        // A null from getChangeEncrypt and an exception while building the parameters both end in
        // onFailed(ERROR_PARAMETER), with no network call.
        val params = try {
            val id = getChangeEncrypt(encId)
            val pwd = getChangeEncrypt(encPw)
            if (id == null || pwd == null) null else genLoginParameter(id, pwd, clientId.id, deviceId, autoLogin)
        } catch (e: Exception) {
            DLog.e("interparkLogin : $e")
            null
        }
        if (params == null) {
            listener?.onFailed(ERROR_PARAMETER)
            return
        }
        // The auto-login choice is saved before the call is sent, whatever the server later
        // answers.
        OpenIdTokenPref.setAgreeAutoLogin(context, autoLogin)
        request(context, NetworkManager.getInstance(API_URL).login(params), false, listener)
    }

    /**
     * SNS 웹화면이 넘긴 OTP로 로그인. listener가 없으면 결과 맵을 웹화면의 결과
     * ([OpenIdConfig.EXTRA_LOGIN_RESULT])로 넘기고 웹화면을 닫는다.
     */
    @JvmStatic
    fun interparkOtpLogin(activity: Activity, otp: String, snsTp: String, listener: InterparkAPIListener?) {
        // The device id is the one init stored in OpenIdTokenPref from the interface.
        val params = genOtpLoginParameter(otp, snsTp, clientId.id, OpenIdTokenPref.getDeviceId(activity), isAgreeAutoLogin(activity))
        // With no listener, a success sets RESULT_OK with the map copied into a HashMap, which the
        // intent extra can serialize, and finishes the web screen. A failure only logs and leaves
        // the screen open.
        request(activity, NetworkManager.getInstance(API_URL).otpLogin(params), false, listener ?: object : InterparkAPIListener {
            override fun onSuccess(resultMap: Map<String, String>, idToken: String) {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(OpenIdConfig.EXTRA_LOGIN_RESULT, HashMap(resultMap)))
                activity.finish()
            }

            override fun onFailed(errorCode: Int) {
                DLog.e("interparkOtpLogin onFailed : $errorCode")
            }
        })
    }

    /** 회원 상태 확인: memNo는 서버 시드로 암호화한 회원번호. 409 / 410이면 이 기기의 회원 정보를 지운다 */
    @JvmStatic
    fun interparkMemberStatus(context: Context, memNo: String, deviceId: String, listener: InterparkAPIListener?) {
        // This is the only one of the four calls sent with isUpdate true.
        val params = JsonObject().apply {
            addProperty(RequestField.MEM_NO, memNo)
            addProperty(RequestField.CLIENT_ID, clientId.id)
            addProperty(RequestField.PC_ID, deviceId)
        }
        request(context, NetworkManager.getInstance(API_URL).memberStatus(params), true, listener)
    }

    /** 토큰 로그아웃: 이 기기의 토큰과 회원 정보를 지우고 서버에 알린다 */
    @JvmStatic
    fun interparkTokenLogout(activity: Activity, listener: InterparkAPIListener?) {
        // The parameters are built before clearMember runs, so the token read here is the one held
        // before clearing. Member data is cleared whether or not the logout call succeeds.
        val params = JsonObject().apply {
            addProperty(RequestField.ID_TOKEN, OpenIdTokenPref.getCurrentIdToken(activity, "interparkTokenLogout"))
            addProperty(RequestField.CLIENT_ID, clientId.id)
            addProperty(RequestField.PC_ID, OpenIdTokenPref.getDeviceId(activity))
        }
        clearMember(activity)
        request(activity, NetworkManager.getInstance(API_URL).logout(params), false, listener)
    }

    @JvmStatic
    fun startInterparkJoinWebView(activity: Activity, sectionType: String) {
        // The join and SNS screens pass only the type extras and no url. The find and modify
        // screens pass a url, a null SNS type and egsSiteTp as section type.
        startJoinWebView(activity, "00", sectionType, null)
    }

    @JvmStatic
    fun loginSNSWebView(activity: Activity, snsType: String, sectionType: String) {
        startJoinWebView(activity, snsType, sectionType, null)
    }

    @JvmStatic
    fun startInterparkFindIdWebView(activity: Activity) {
        startJoinWebView(activity, null, egsSiteTp, "$MEMBER_URL/find/id?${getEgsQuery()}")
    }

    @JvmStatic
    fun startInterparkFindPasswordWebView(activity: Activity) {
        startJoinWebView(activity, null, egsSiteTp, "$MEMBER_URL/find/password?${getEgsQuery()}")
    }

    @JvmStatic
    fun startMemberInfoEdit(activity: Activity) {
        startJoinWebView(activity, null, egsSiteTp, "$MEMBER_URL/modify?${getEgsQuery()}")
    }

    private fun getEgsQuery() = "siteTp=$egsSiteTp&pcId=$egsPcId"

    /**
     * Every web screen opens under REQUEST_CODE_JOIN_WEB_VIEW, so the opener tells the results
     * apart only by their extras.
     */
    private fun startJoinWebView(activity: Activity, snsType: String?, sectionType: String?, url: String?) {
        val intent = Intent(activity, JoinWebViewActivity::class.java)
            .putExtra("SNS_TYPE", snsType)
            .putExtra("SECTION_TYPE", sectionType)
            .putExtra("url", url)
        activity.startActivityForResult(intent, OpenIdConfig.REQUEST_CODE_JOIN_WEB_VIEW)
    }

    /**
     * 서버 답을 결과 맵으로: 아이디 토큰이 오면 회원 정보를 채우고 토큰을 저장한다
     * (isUpdate: 기존 회원 정보 위에 갱신). 409 / 410은 회원 정보를 지운다.
     */
    private fun request(context: Context?, call: Call<OpenIdResponse>, isUpdate: Boolean, listener: InterparkAPIListener?) {
        call.enqueue(object : Callback<OpenIdResponse> {
            override fun onFailure(call: Call<OpenIdResponse>, t: Throwable) {
                DLog.e("OpenId request failed : $t")
                listener?.onFailed(ERROR_NETWORK)
            }

            override fun onResponse(call: Call<OpenIdResponse>, response: Response<OpenIdResponse>) {
                val body = response.body()
                // A response with no body, as Retrofit gives for a non-2xx status, reports that
                // status (for example 500) as the error code. onFailed can therefore get either a
                // negative code or an HTTP status.
                if (body == null) {
                    listener?.onFailed(response.code())
                    return
                }
                // A missing token becomes "", which skips member parsing; that empty string is
                // still passed to onSuccess.
                val idToken = body.idToken ?: ""
                val result = HashMap<String, String>()
                if (idToken.isNotEmpty()) {
                    // When getPayload gives null, setMemberInfo is not called and the map gets no
                    // member fields, but onSuccess still runs with the raw token.
                    getPayload(idToken)?.let { payload ->
                        getLoginDataMap(context, idToken, payload).forEach { (key, value) -> value?.let { result[key] = it } }
                        // Null values from getLoginDataMap were dropped above, so setMemberInfo
                        // and the listener see only string entries.
                        setMemberInfo(context, isUpdate, result, idToken)
                    }
                }
                // This runs after any setMemberInfo, so for 409 or 410 the stored member is
                // cleared while the result map still holds the fields parsed from the token.
                if (body.code == "409" || body.code == "410") clearMember(context)
                // Written last, so RES_CODE and RES_MESSAGE replace any same-named key from the
                // token fields; for example, a server code "410" always arrives as RES_CODE "410".
                result[MemberResponseField.RES_CODE] = body.code
                result[MemberResponseField.RES_MESSAGE] = body.message
                listener?.onSuccess(result, idToken)
            }
        })
    }
}
