/*
 * Reads login tokens that sibling apps expose through content providers, checks each one with the
 * server and then lets the user pick one member to log in with. The public startAppToAppLogin
 * reads ID tokens on an IO thread and keeps only those from allowed clients. It turns each token
 * into a member and verifies it through checkToken. When the last check returns, filterMemberInfo
 * removes duplicate members in app order, and the result is either handed back or shown in a
 * bottom dialog. The object holds shared state: the running subscription, the open dialog and the
 * mutable allowed-client list. A preference flag set by setEnableAppToAppLogin and
 * setDisableAppToAppLogin gates the whole flow.
 */
package com.valmefen.library.openid.apptoapplogin

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.valmefen.library.openid.BaseOpenIdManager
import com.valmefen.library.openid.DLog
import com.valmefen.library.openid.InterparkAPIListener
import com.valmefen.library.openid.InterparkAppToAppLoginEnableListener
import com.valmefen.library.openid.InterparkAppToAppLoginListener
import com.valmefen.library.openid.InterparkSelectMemberListener
import com.valmefen.library.openid.OpenIdContentProvider
import com.valmefen.library.openid.OpenIdManager
import com.valmefen.library.openid.PermissionUtil
import com.valmefen.library.openid.R
import com.valmefen.library.openid.biometricLogin.BiometricIdManager
import com.valmefen.library.openid.network.NetworkManager
import com.valmefen.library.openid.token.OpenIdClientId
import com.valmefen.library.openid.token.OpenIdTokenPref
import com.valmefen.library.openid.token.model.OpenIdMember
import com.valmefen.library.openid.token.model.OpenIdResponse
import com.valmefen.library.openid.token.model.OpenIdToken
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.popup.InterparkAlert
import com.valmefen.library.widget.popup.InterparkAlretCancelListener
import com.valmefen.library.widget.popup.InterparkBottomAlretCustomSettingListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object AppToAppIdManager {

    /**
     * The dialog now on screen. It is kept so that a new request can dismiss an open one and
     * stopAppToAppLogin can close it. Every cancel or select path sets it back to null.
     */
    private var appToAppMemberDialog: Dialog? = null
    /**
     * Subscription of the current token lookup. It is disposed at the start of each public
     * startAppToAppLogin call, so only the latest request delivers results.
     */
    private var appToApp: Disposable? = null

    /**
     * Starts with every OpenIdClientId value, so all clients are allowed until
     * setAppToAppLoginAbleAppList replaces the contents.
     */
    private val appToAppLoginApps: ArrayList<OpenIdClientId> = ArrayList<OpenIdClientId>().apply {
        this.addAll(OpenIdClientId.values())
    }

    /**
     * True only when clientId is in the allowed list; indexOf compares with equals and returns -1
     * when the id is absent.
     */
    private fun checkAppToAppLoginAbleApp(clientId: OpenIdClientId): Boolean {
        var returnValue = false
        if (appToAppLoginApps.indexOf(clientId) > -1) {
            returnValue = true
        }
        return returnValue
    }

    /**
     * Verifies the member's access token with the server. The callback gets the member only when
     * the HTTP call succeeds and the body code is "00". It gets null for an empty token, a network
     * failure, a non-2xx reply or any other code, and it is invoked exactly once per call.
     */
    @JvmStatic
    fun checkToken(member: OpenIdMember, callback: (OpenIdMember?) -> Unit) {

        DLog.d("checkToken appName: ${member.appName}")
        DLog.d("checkToken id: ${member.id}")
        // Only whether the token is present is logged; the value itself is masked.
        DLog.d("checkToken accessToken: ${if (member.accessToken.isNullOrEmpty()) "empty" else "****"}")

        val accessToken = member.accessToken
        // A null or empty token is rejected at once and no request is sent.
        if (accessToken == null || accessToken.isEmpty()) {
            callback.invoke(null)
            return
        }

        val params = OpenIdManager.getTokenParameter(accessToken)

        NetworkManager.getInstance("https://apis.openid.example", 1).checkToken(params).enqueue(object: Callback<OpenIdResponse> {
            override fun onFailure(call: Call<OpenIdResponse>, t: Throwable) {

                DLog.e("checkToken error: ${t.message}")
                t.printStackTrace()

                callback.invoke(null)
            }

            override fun onResponse(call: Call<OpenIdResponse>, response: Response<OpenIdResponse>) {

                DLog.d("checkToken response: ${response.body()}")

                val resp = if (response.isSuccessful) response else null
                if (resp != null) {

                    val logPair = mutableMapOf<String, String?>()

                    logPair["RES_CODE"] = response.body()?.code
                    logPair["RES_MESSAGE"] = response.body()?.message

                    // A missing body gives a null code, which falls to the else branch just like
                    // any code other than "00".
                    when (resp.body()?.code) {
                        "00" -> {
                            callback.invoke(member)
                        }
                        else -> {
                            callback.invoke(null)
                        }
                    }
                } else {
                    callback.invoke(null)
                }
            }

        })
    }


    /**
     * Default order is shop, ticket, tour, with the running app's client id moved to the front
     * when it is one of them. For example, if the current id is TOUR_APP, the result is [TOUR_APP,
     * SHOP_APP, TICKET_APP]. An id outside the three leaves the default order.
     */
    private fun getOrderingAppList(): List<OpenIdClientId> {

        return arrayListOf(
            OpenIdClientId.SHOP_APP,
            OpenIdClientId.TICKET_APP,
            OpenIdClientId.TOUR_APP)
            .apply {

                OpenIdManager.getClientId()?.let {
                    if (this.contains(it)) {
                        val item = this.get(this.indexOf(it))
                        this.remove(item)
                        this.add(0, item)
                    }
                }
            }
    }

    /**
     * Builds the list app by app in getOrderingAppList order, and the first member seen with a
     * given id wins. Members whose appId is not one of the three ordering apps are dropped.
     * Example: A(id 1, TICKET), B(id 1, SHOP) and C(id 2, TOUR) with current app TICKET give the
     * order TICKET, SHOP, TOUR and the result [A, C].
     */
    internal fun filterMemberInfo(list: List<OpenIdMember>): ArrayList<OpenIdMember> {

        DLog.d("filterMemberInfo size = ${list.size}, $list")

        val returnList = ArrayList<OpenIdMember>()

        val orderingList = getOrderingAppList()

        orderingList.forEach { id ->
            val tmp = ArrayList<OpenIdMember>()
            list.forEach { openIdMember ->
                if (id == openIdMember.appId) {
                    tmp.add(openIdMember)
                }
            }

            tmp.forEach {
                // Ids already collected are compared, so the same account reached through a later
                // app is skipped.
                if (it.id !in returnList.map { member -> member.id }) {
                    returnList.add(it)
                }
            }
        }

        DLog.d("filterMemberInfo final size = ${returnList.size}, $returnList")

        return returnList
    }

    @JvmStatic
    fun isEnableAppToAppLogin(context: Context): Boolean {

        // A flag that was never saved reads as null and counts as enabled.
        return OpenIdTokenPref.isEnabledAppToAppState(context) ?: true
    }

    private fun sendGtmEventCancelSelectMember(context: Context) {
        OpenIdManager.getInterface(context)?.sendGtmEvent(context, "로그인 > 앱투앱 로그인 > 취소", "")
    }

    /**
     * Returns isFinishing for an Activity. Any other context returns false, so callers treat it as
     * not finishing.
     */
    private fun isFinishActivity(context: Context): Boolean {

        var isFinish = false

        if (context is Activity) {
            isFinish = context.isFinishing
        } else {
            // For a non-Activity context this cast throws, the exception is swallowed and isFinish
            // stays false.
            try {
                isFinish = (context as Activity).isFinishing
            } catch (e: Exception) {
            }
        }

        return isFinish
    }

    /**
     * 상품별 APP2APP 활성화에 필요한 Id를 제공
     *
     * @param appToAppLoginAbleAppList
     */
    @JvmStatic
    fun setAppToAppLoginAbleAppList(appToAppLoginAbleAppList: List<OpenIdClientId>?) {

        // A null or empty list is ignored, so the previous allowed list is kept (initially every
        // client id).
        if (appToAppLoginAbleAppList.isNullOrEmpty()) {
            return
        }

        // The new list replaces the old one instead of being merged into it.
        this.appToAppLoginApps.clear()
        this.appToAppLoginApps.addAll(appToAppLoginAbleAppList)
    }

    /**
     * App2App 로그인 기능 활성화
     *
     * @param activity
     */
    @JvmStatic
    fun setEnableAppToAppLogin(
        activity: Activity?,
        listener: InterparkAppToAppLoginEnableListener?
    ) {

        // A null activity reports onError and changes no stored state.
        if (activity == null) {
            listener?.onError()
            return
        }

        // Without storage permission the listener gets permissionDenied and the request is raised
        // with code 299. The method then returns without saving the flag, so the caller must call
        // again once permission is granted.
        if (!PermissionUtil.isGrantedExternalStoragePermission(activity)) {

            // 저장 권한 필요
            listener?.permissionDenied()
            PermissionUtil.permissionListCheck(
                activity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                299
            )
            return
        } else {
            // 바이오생체인증 관련 데이터
            BiometricIdManager.setIdTokenForBiometricLogin(
                activity,
                OpenIdTokenPref.getCurrentIdToken(
                    activity,
                    "ApptoApp setEnableAppToAppLogin"
                )
            )
        }

        // The enabled flag is saved only after the permission check passes and the current ID
        // token has been copied for biometric login.
        OpenIdTokenPref.saveEnableAppToAppState(activity, true)
        listener?.onEnable()
    }

    /**
     * App2App 로그인 기능 비활성화
     *
     * @param context
     */
    @JvmStatic
    fun setDisableAppToAppLogin(
        context: Context?,
        listener: InterparkAppToAppLoginEnableListener?
    ) {

        if (context == null) {
            listener?.onError()
            return
        }

        // Disabling only stores false; the biometric token set during enabling is left as it is.
        OpenIdTokenPref.saveEnableAppToAppState(context, false)
        listener?.onDisable()
    }

    /**
     * App2App 로그인 요청
     *
     * @param context
     * @param deviceId 앱 자체적으로 디바이스 ID를 관리하기위한 아이디
     * @param listener
     * @param onlyGetMemberInfo 멤버 정보만 필요할 때 true, 로그인까지 필요하면 false
     */
    @JvmStatic
    fun startAppToAppLogin(
        context: Context?, isFindByAppId: Boolean, deviceId: String, agreeAutoLogin: Boolean, listener: InterparkAppToAppLoginListener?, onlyGetMemberInfo: Boolean =false,

    ) {

        // 중복 호출 제거
        appToApp?.dispose()

        // 앱투앱 로그인이 비활성화되어 있는지 확인
        val isEnableAppToAppState = OpenIdTokenPref.isEnabledAppToAppState(context)
        // Only an explicit false blocks the flow; a flag that was never saved (null) proceeds, as
        // in isEnableAppToAppLogin.
        if (isEnableAppToAppState == false) {
            listener?.disableAppToAppLogin()
            return
        }

        // The provider queries run on the IO scheduler, and the collected tokens are delivered on
        // the main thread.
        appToApp = Observable.fromCallable {

            val tokens = ArrayList<OpenIdToken>()
            try {

                // Each pair holds a provider URI and its package name. Each provider is queried
                // inside its own try, so a failing app is skipped and the rest are still read.
                OpenIdContentProvider.getUriPairList(context).forEach {
                    val uri = it.first
                    val packageName = it.second

                    DLog.e("getAppToAppAccount provider uri ::::: ${uri.toString()}")

                    try {

                        // A null bundle or a missing key becomes an empty string, and that entry
                        // is then skipped.
                        val bundle: Bundle? = context?.contentResolver?.call(uri, "getIdToken()", null, null)
                        val idToken = bundle?.getString("APP_TO_APP_ID_TOKEN") ?: ""

                        // The package name is mapped to app info. A package with no match (null
                        // first) or an empty token adds nothing.
                        OpenIdToken.convertPackageNameToAppInfo(packageName).also { pair ->

                            if (idToken.isNotEmpty() && pair.first != null) {
                                tokens.add(
                                    OpenIdToken(
                                        pair.first!!.id,
                                        pair.second,
                                        ""
                                    ).also {
                                        it.idToken = idToken
                                    }
                                )
                            }
                        }


                    } catch (e : SecurityException) {
                        DLog.e("getAppToAppAccount SecurityException 1 ::: ${uri.toString()}")

                    } catch (e : Exception) {
                        DLog.e("getAppToAppAccount Exception 1 ::: ${uri.toString()}")
                    }
                }

            } catch (e: Exception) {
                // If listing the providers fails, whatever tokens were collected so far are still
                // emitted. An empty list then ends in notFoundToken.
                e.printStackTrace()
            }

            return@fromCallable tokens
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty result reports notFoundToken. Otherwise the private overload filters,
                // converts and verifies the tokens.
                if (it.isNotEmpty()) {
                    DLog.d("토큰 조회 성공 : ${it.size}개")
                    startAppToAppLogin(context, isFindByAppId, deviceId, agreeAutoLogin, listener, onlyGetMemberInfo, it)
                } else {
                    DLog.e("토큰 조회 실패 :: TOKEN EMPTY")
                    listener?.notFoundToken()
                }

                // The subscription disposes itself once handled. The field keeps the reference
                // until the next call or stopAppToAppLogin.
                appToApp?.dispose()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Joins the asynchronous checks with a countdown. Each token either yields no member or
     * finishes checkToken, and each outcome decrements remainingCount once. Only the outcome that
     * brings it to zero reports the result.
     */
    private fun startAppToAppLogin(context: Context?, isFindByAppId: Boolean, deviceId: String, agreeAutoLogin: Boolean, listener: InterparkAppToAppLoginListener?, onlyGetMemberInfo: Boolean, tokens: List<OpenIdToken>) {

        val memberList = ArrayList<OpenIdMember>()
        val filteredList = ArrayList<OpenIdToken>().apply {
            tokens.forEach { openIdToken ->
                if (checkAppToAppLoginAbleApp(openIdToken.clientId)) {
                    add(openIdToken)
                }
            }
        }
        // Example: three allowed tokens where one converts to null. The count drops from 3 to 2 at
        // once, and the two checkToken callbacks take it to 1 and then 0. The second callback
        // reports the result.
        var remainingCount = filteredList.size
        // With no token left to check (none allowed, or none that yields a member), the empty
        // member list is reported the same way as after the last check.
        val reportNoMember = {
            listener?.getMemberInfo(filterMemberInfo(memberList))
            if (!onlyGetMemberInfo) listener?.notFoundMemberInfo()
        }
        if (remainingCount == 0) reportNoMember()

        filteredList.forEach { openIdToken ->
            val openIdManager = BaseOpenIdManager()

            // A new BaseOpenIdManager is built for each token. A null result means the token could
            // not be turned into a member.
            val member = openIdManager.convertTokenToMemberInfo(context, openIdToken.idToken, openIdToken.clientId, openIdToken.flavorName)

            if (member != null) {
                checkToken(member) {
                    // 토큰 검증이 끝날 때마다 남은 개수를 줄임
                    remainingCount -= 1
                    // Only members that passed verification are kept for the final list.
                    it?.let { member ->
                        memberList.add(member)
                    }

                    if (remainingCount == 0) {
                        // 모든 토큰 검증이 끝나면 앱 순서대로 중복 멤버를 제거
                        val readSuccessToken = filterMemberInfo(memberList)
                        // getMemberInfo is called whether or not a login follows, and it comes
                        // before any dialog is shown.
                        listener?.getMemberInfo(readSuccessToken)

                        DLog.d("startAppToAppLogin readSuccessToken :: isFindByAppId = $isFindByAppId, externalMemNo = ${memberList.toString()}")
                        DLog.d("startAppToAppLogin readSuccessToken :: filterMemberInfo = ${readSuccessToken.size}, $readSuccessToken")

                        //  로그인 수행하지 않고 멤버 정보만 필요할 때는 여기서 종료
                        if (!onlyGetMemberInfo) {
                            // 사용자가 로그인할 멤버를 선택할 수 있도록 팝업 표시
                            if (readSuccessToken.isNotEmpty()) {
                                // The selection dialog appears only when a login is wanted and at
                                // least one verified member remains.
                                showMemberInfoAndLogin(
                                    context,
                                    readSuccessToken,
                                    deviceId,
                                    agreeAutoLogin,
                                    listener
                                )
                            } else {
                                listener?.notFoundMemberInfo()
                            }
                        }
                    }
                }
            } else {
                // A token that yields no member still counts toward the total; if it is the last
                // one pending, reportNoMember runs.
                remainingCount -= 1
                if (remainingCount == 0) reportNoMember()
            }

        }
    }

    /**
     * A null context reports onNotSelect. A context that is not a FragmentActivity throws on the
     * cast, which is caught and printed without notifying the listener. The dialog is shown only
     * while the activity is resumed and not finishing; otherwise nothing is shown and the listener
     * is not called.
     */
    @JvmStatic
    private fun showMemberInfoAndLogin(
        context: Context?,
        list: List<OpenIdMember>,
        listener: InterparkSelectMemberListener?
    ) {

        if (context == null) {
            listener?.onNotSelect()
            return
        }

        try {
            // An open dialog is dismissed first, so only one dialog is tracked at a time.
            if (appToAppMemberDialog?.isShowing == true)
                appToAppMemberDialog?.dismiss()

            val lifeCycle = (context as FragmentActivity).lifecycle

            if (lifeCycle.currentState == Lifecycle.State.RESUMED && !isFinishActivity(context)) {
                appToAppMemberDialog = InterparkAlert.Builder(context, "BOTTOM_TRANSPARENT")
                    .setBottomViewLayout(R.layout.openidlib_dialog_member_info, object : InterparkBottomAlretCustomSettingListener {
                        // Closing the dialog, pressing back and touching outside all do the same
                        // thing: send the cancel analytics event, report onNotSelect and clear the
                        // field.
                        override fun closeAlert() {
                            sendGtmEventCancelSelectMember(context)
                            listener?.onNotSelect()
                            appToAppMemberDialog = null
                        }

                        override fun onSetting(dialog: Dialog, parentView: View?) {

                            // Tapping a member reports it, dismisses the dialog and clears the
                            // field, without sending the cancel event.
                            val memberInfoAdapter = MemberInfoAdapter(list) {
                                listener?.onSelect(it)
                                dialog.dismiss()
                                appToAppMemberDialog = null
                            }

                            // If the layout has no such RecyclerView, the dialog is shown with an
                            // empty list area.
                            val rv = dialog.findViewById<RecyclerView>(R.id.rv_member_info)
                            rv?.let {
                                rv.adapter = memberInfoAdapter
                            }
                        }
                    })
                    .setBottomViewHeader("샘플 앱으로 로그인", "")
                    .setBottomViewHeaderVerticalPadding(null, DeviceUtil.dpToPx(context, 4))
                    .setBottomViewBackground(R.drawable.interlib_bottom_alert_2)
                    .setBackPressCancelAble(true, object : InterparkAlretCancelListener {
                        override fun onCancel(dialog: Dialog) {
                            sendGtmEventCancelSelectMember(context)
                            listener?.onNotSelect()
                            appToAppMemberDialog = null
                        }
                    })
                    .setOutsideTouchCancelable(true, object : InterparkAlretCancelListener {
                        override fun onCancel(dialog: Dialog) {
                            sendGtmEventCancelSelectMember(context)
                            listener?.onNotSelect()
                            appToAppMemberDialog = null
                        }
                    })
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Connects the selection dialog to the login call. No selection becomes cancelAppToAppLogin. A
     * selection sends an analytics event and logs in with the member's idToken, forwarding success
     * or the error code to the listener. Members passed here must carry a non-null idToken, or the
     * !! throws.
     */
    private fun showMemberInfoAndLogin(context: Context?, list: ArrayList<OpenIdMember>, deviceId: String, agreeAutoLogin: Boolean, listener: InterparkAppToAppLoginListener?) {

        DLog.d("showMemberInfoAndLogin deviceId = $deviceId, agreeAutoLogin = $agreeAutoLogin, list = $list")

        DLog.d("SEC startAppToAppLogin showMember = ${System.currentTimeMillis()}")

        showMemberInfoAndLogin(context, list, object : InterparkSelectMemberListener {

            override fun onNotSelect() {
                listener?.cancelAppToAppLogin()
            }

            override fun onSelect(member: OpenIdMember) {
                listener?.onLoading()

                OpenIdManager.getInterface(context)?.sendGtmEvent(context, "로그인 > 앱투앱 로그인", member.appGaName)

                OpenIdManager.interparkLogin(
                    context,
                    member.idToken!!,
                    deviceId,
                    agreeAutoLogin,
                    object : InterparkAPIListener {
                        override fun onFailed(errCode: Int) {
                            listener?.onFailed(errCode)
                        }

                        override fun onSuccess(resultMap: Map<String, String>?, resultString: String?) {
                            listener?.onSuccess(resultMap, resultString)
                        }
                    })
            }
        })
    }

    /**
     * App2App 로그인 요청을 멈춤
     */
    @JvmStatic
    fun stopAppToAppLogin() {

        DLog.e("stopAppToAppLogin in")

        // The dialog is dismissed only if it is showing, but the field is cleared either way.
        if (appToAppMemberDialog?.isShowing == true)
            appToAppMemberDialog?.dismiss()

        appToAppMemberDialog = null

        // Disposing stops only the provider lookup. checkToken requests that are already queued
        // still run their callbacks, so the listener can still be called.
        appToApp?.dispose()
        appToApp = null
    }
}
