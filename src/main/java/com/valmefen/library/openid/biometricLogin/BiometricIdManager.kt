/*
 * Manages opting into biometric login and running it. The id token of the most recent login is
 * kept as the biometric token, and dialogs decide whether a user turns the feature on. On a later
 * launch the code runs the biometric prompt and then logs in. startBiometricAuthorization loads
 * mToken from storage and, on a successful prompt, sets isBiometricLogin; setEnableBiometricLogin
 * later reads both to choose between enabling silently, asking through a dialog, or replacing
 * another member's token. With no stored token but the enabled flag set, a Google Smart Lock
 * credential is read and used for an id/password login. Token writes run on an io-scheduler
 * Observable, so they finish after the calling method has returned.
 */
package com.valmefen.library.openid.biometricLogin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues.TAG
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.android.gms.auth.api.credentials.Credential
import com.valmefen.library.openid.DLog
import com.valmefen.library.openid.InterparkAPIListener
import com.valmefen.library.openid.OpenIdManager
import com.valmefen.library.openid.OpenIdUtil
import com.valmefen.library.openid.dialog.OpenIdDialog
import com.valmefen.library.openid.security.OpenIdSecurityDigest
import com.valmefen.library.openid.token.OpenIdTokenPref

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.nio.charset.Charset

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

/**
 * Singleton, so mToken and isBiometricLogin persist between calls from any screen until one of the
 * methods below resets them.
 */
object BiometricIdManager : BaseBiometricIdManager() {
    /**
     * Biometric id token loaded by startBiometricAuthorization. It is emptied by
     * setDisableBiometricLogin and by an unavailable result. setEnableBiometricLogin uses it to
     * tell a first opt-in apart from a change of member.
     */
    private var mToken: String = ""
    /**
     * Set to true only by a successful biometric prompt and reset to false at the start of every
     * startBiometricAuthorization, so setEnableBiometricLogin can keep the feature on without
     * asking after a biometric login.
     */
    private var isBiometricLogin = false

    @JvmStatic
    fun checkBiometricAvailable(context: Context, listener: InterparkBiometricAvailableCheckListener?) {
        // Stores the result in the shared field because setEnableBiometricLogin reads
        // biometricAvailableState without checking again.
        biometricAvailableState = checkBiometricAvailable(context)

        when (biometricAvailableState) {
            // Only state 0 goes to the available branch; every other value is forwarded unchanged
            // to unAvailableBiometric.
            0 -> {
                // Even when the sensor is usable, a set lock flag turns the feature off and
                // reports code 5 instead of availability.
                if (BiometricIdPref.isLockBiometricAuthorization(context)) {
                    BiometricIdPref.saveEnabledBiometricState(context, false)
                    listener?.unAvailableBiometric(5)
                } else {
                    // Reports whether biometric login is enabled for the account now logged in,
                    // not merely whether the sensor works.
                    listener?.isAvailableBiometric(isEnableBiometricLogin(context))
                }
            }
            else -> {
                // When biometrics are unavailable, the enabled flag is cleared and the lock value
                // is reset to 0 before the code is passed on.
                BiometricIdPref.saveEnabledBiometricState(context, false)
                BiometricIdPref.setLockBiometricLogin(context, 0)

                listener?.unAvailableBiometric(biometricAvailableState)
            }
        }
    }

    @JvmStatic
    fun isEnableBiometricLogin(context: Context): Boolean {
        val biometricToken = getIdTokenByBiometricLogin(context)
        // True only when the enabled flag is true and the stored token belongs to the same member
        // as the current one; a null flag counts as false.
        return BiometricIdPref.isEnabledBiometricState(context) == true &&
                isEqualMemNoOfLoggedInAndSaved(context, biometricToken)
    }

    @JvmStatic
    fun getIdTokenByBiometricLogin(context: Context): String {
        // The biometric token is the same stored value as the most recent login id token; no
        // separate key is used.
        return OpenIdTokenPref.getMostRecentlyLoginIdToken(context)
    }

    @JvmStatic
    fun setIdTokenForBiometricLogin(context: Context) {
        // Copies the currently logged-in token into the biometric slot. The write happens later on
        // the io scheduler (see the two-argument overload).
        setIdTokenForBiometricLogin(
            context,
            OpenIdTokenPref.getCurrentIdToken(context, "Bio setIdTokenForBiometricLogin")
        )
    }

    @JvmStatic
    fun removeIdTokenForBiometricLogin(context: Context) {
        // An empty string is the cleared state; startBiometricAuthorization treats it as no token
        // and goes to the Smart Lock or notFoundToken path.
        OpenIdTokenPref.setMostRecentlyLoginIdToken(context, "")
    }

    @JvmStatic
    fun isEqualMemNoOfLoggedInAndSaved(
        context: Context,
        idTokenInStorage: String
    ): Boolean {
        val idToken =
            OpenIdTokenPref.getCurrentIdToken(context, "Bio isEqualMemNoOfLoggedInAndSaved")
        // Member numbers are compared rather than whole tokens, so a refreshed token for the same
        // member still matches.
        val loggedInMemNo = OpenIdManager.getMemNoFromIdToken(idToken)
        val savedMemNo = OpenIdManager.getMemNoFromIdToken(idTokenInStorage)

        DLog.d("isEqualMemNoOfLoggedInAndSaved :: loggedInMemNo = $loggedInMemNo, savedMemNo = $savedMemNo")
        // If either token yields an empty member number the result is false; two empty values
        // count as different, not as equal.
        return if (loggedInMemNo.isNotEmpty() && savedMemNo.isNotEmpty()) loggedInMemNo == savedMemNo else false
    }


    @JvmStatic
    fun setDisableBiometricLogin(context: Context) {
        // Clears only the in-memory token and the flag; the stored token stays, so
        // getIdTokenByBiometricLogin still returns it.
        mToken = ""
        BiometricIdPref.saveEnabledBiometricState(context, false)
    }

    @JvmStatic
    fun setEnableBiometricLogin(activity: Activity, listener: InterparkBiometricLoginEnableListener?) {
        // Computed before the guards. With mToken empty this is always false, because an empty
        // saved member number never matches.
        val isSameAccount = isEqualMemNoOfLoggedInAndSaved(activity, mToken)

        val isEnabledBiometricState = BiometricIdPref.isEnabledBiometricState(activity)

        // Biometrics unavailable or locked: keep the feature disabled
        if (biometricAvailableState != 0) {
            BiometricIdPref.saveEnabledBiometricState(activity, false)
            listener?.onDisable()
            return
        } else if (BiometricIdPref.isLockBiometricAuthorization(activity)) {
            BiometricIdPref.saveEnabledBiometricState(activity, false)
            listener?.onDisable()
            return
        }

        DLog.d("isSameAccount = $isSameAccount, isEnabledBiometricState = $isEnabledBiometricState")

        // Branches are tried in order. A flag of false wins first, and then a biometric login that
        // just succeeded keeps the feature on without a dialog. Example: flag true,
        // isBiometricLogin false, mToken empty: the current token is saved silently and onEnable
        // fires.
        when {
            isEnabledBiometricState == false -> {
                BiometricIdPref.saveEnabledBiometricState(activity, false)
                listener?.onDisable()
            }
            isEnabledBiometricState == true && isBiometricLogin -> {
                BiometricIdPref.saveEnabledBiometricState(activity, true)
                listener?.onEnable()
            }
            isEnabledBiometricState == true && mToken.isEmpty() -> {
                // Stores the current token with no dialog. This branch is taken when no biometric
                // token was found at the last start.
                saveTokenToStorage(activity, true) {
                    listener?.onEnable()
                }
            }
            // The stored token is for the member now logged in, so the feature is enabled without
            // a prompt and without rewriting the token.
            isEnabledBiometricState == true && isSameAccount -> {
                BiometricIdPref.saveEnabledBiometricState(activity, true)
                listener?.onEnable()
            }
            // Reached when the flag is true for a different member, or when the flag is null. A
            // non-empty token for another member leads to the account-change dialog; any other
            // case shows the enable dialog.
            !isSameAccount && mToken.isNotEmpty() ->
                changeTokenToStorage(activity, listener)
            else ->
                saveTokenToStorage(activity, listener)
        }
    }

    @JvmStatic
    fun setEnableBiometricLogin(activity: Activity, listener: InterparkBiometricLoginEnableWhileLoggedInListener?) {
        BiometricIdPref.setLockBiometricLogin(activity, 0)

        checkBiometricAvailable(
            activity,
            object : InterparkBiometricAvailableCheckListener {
                override fun isAvailableBiometric(enableBiometric: Boolean?) {
                    val token = getIdTokenByBiometricLogin(activity)
                    val isSameAccount = isEqualMemNoOfLoggedInAndSaved(activity, token)

                    when {
                        isSameAccount -> {
                            // Overwrites the stored token with the current one and sets the flag
                            // before onEnable; the enable dialog is skipped because the member
                            // already matches.
                            saveTokenToStorage(activity, true) {
                                BiometricIdPref.saveEnabledBiometricState(activity, true)
                                listener?.onEnable()
                            }
                        }
                        else -> {
                            // Wraps this overload's listener in the listener type that
                            // changeTokenToStorage accepts, forwarding both outcomes.
                            changeTokenToStorage(activity, object :
                                InterparkBiometricLoginEnableListener {
                                override fun onDisable() {
                                    listener?.onDisable()
                                }

                                override fun onEnable() {
                                    listener?.onEnable()
                                }
                            })
                        }
                    }
                }

                override fun unAvailableBiometric(unAvailableCode: Int) {
                    // Unavailable or locked biometrics are passed through with their code; nothing
                    // is stored.
                    listener?.unAvailableBiometric(unAvailableCode)
                }
            })
    }

    /**
     * Asks through the enable dialog. Both choices store the current token in the biometric slot,
     * because true is always passed on; only the enabled flag and the listener callback follow the
     * user's choice.
     */
    private fun saveTokenToStorage(
        activity: Activity,
        listener: InterparkBiometricLoginEnableListener?
    ) {
        showEnableBiometricLoginDialog(activity) { isEnable ->
            isEnable?.let {
                saveTokenToStorage(activity, true) {
                    BiometricIdPref.saveEnabledBiometricState(activity, it)

                    if (isEnable == true)
                        listener?.onEnable()
                    else
                        listener?.onDisable()
                }
            } ?: run {
                setIdTokenForBiometricLogin(activity)
            }
        }
    }

    private fun saveTokenToStorage(
        context: Context,
        isEnable: Boolean,
        finish: () -> Unit
    ) {
        // The token is read synchronously here, before any asynchronous write is queued.
        val currentIdToken = OpenIdTokenPref.getCurrentIdToken(context, "Bio saveTokenToStorage")

        if (isEnable) {
            setIdTokenForBiometricLogin(context, currentIdToken)
            // Once a token backs biometric login, the Smart Lock account is deleted, with null
            // passed as the credential.
            BiometricSmartLockIdManager.deleteAccountToGoogleSmartLock(context, null)
        }

        // Runs immediately, before the queued write completes, and also runs when isEnable is
        // false, in which case nothing is stored.
        finish()
    }

    @JvmStatic
    fun setIdTokenForBiometricLogin(context: Context, idToken: String) {
        Observable.fromCallable {
            DLog.d(":::::::::::::::::::::::::: 생체인증 로그인 토큰 저장 시작 ::::::::::::::::::::::::::")
            OpenIdTokenPref.setMostRecentlyLoginIdToken(context, idToken)
            return@fromCallable true
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                DLog.d(":::::::::::::::::::::::::: 생체인증 로그인 토큰 저장 완료 ::::::::::::::::::::::::::")
            }
    }

    /**
     * Unlike the enable dialog, the choice is passed on as isEnable. Declining therefore leaves
     * the other member's stored token in place and turns the flag off.
     */
    private fun changeTokenToStorage(
        activity: Activity,
        listener: InterparkBiometricLoginEnableListener?
    ) {
        showChangeSaveTokenDialog(activity) { isKeep ->
            isKeep?.let {
                saveTokenToStorage(activity, it) {
                    BiometricIdPref.saveEnabledBiometricState(activity, it)

                    if (it == true)
                        listener?.onEnable()
                    else
                        listener?.onDisable()
                }
            } ?: run {
                setIdTokenForBiometricLogin(activity)
            }
        }
    }

    @JvmStatic
    fun showInduceToEnrollBiometricInfoDialog(context: Context) {
        showShouldEnrollBiometricInfoDialog(context)
    }

    @JvmStatic
    private fun showChangeSaveTokenDialog(activity: Activity, act: (isKeep: Boolean?) -> Unit) {
        OpenIdDialog.returnTwoBtnDialog(
            activity,
            OpenIdUtil.getApplicationName(activity),
            "다음 로그인 시 해당 계정으로 '생체인증'을 사용하시겠습니까?",
            "사용",
            "사용 안함"
        )
            .apply { this?.setCancelable(false) }?.let { dialog ->
                if (!isFinishActivity(activity)) {
                    dialog?.show()
                    // The buttons are fetched after show(), once AlertDialog has created them.
                    // Setting a click listener directly on a button replaces the default handler
                    // that would dismiss the dialog, so the handlers dismiss it themselves.
                    dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        act.invoke(true)
                        dialog.dismiss()
                    }
                    dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                        // Declining clears the enabled flag here, before act runs, as well as in
                        // the callback path.
                        BiometricIdPref.saveEnabledBiometricState(activity, false)
                        dialog.dismiss()
                        act.invoke(false)
                    }
                }
            }
    }

    private fun showEnableBiometricLoginDialog(
        activity: Activity,
        act: (isEnable: Boolean?) -> Unit
    ) {
        // Same dialog flow as showChangeSaveTokenDialog, with a different message; on positive,
        // act runs before dismiss.
        OpenIdDialog.returnTwoBtnDialog(
            activity,
            OpenIdUtil.getApplicationName(activity),
            "다음 로그인 시 '생체인증'을 사용하시겠습니까?",
            "사용",
            "사용 안함"
        )
            .apply { this?.setCancelable(false) }?.let { dialog ->
                if (!isFinishActivity(activity)) {
                    dialog?.show()
                    dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        act.invoke(true)
                        dialog.dismiss()
                    }
                    dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                        BiometricIdPref.saveEnabledBiometricState(activity, false)
                        act.invoke(false)
                        dialog.dismiss()
                    }
                }
            }
    }

    /**
     * Builds the shared prompt helper only when none exists and starts it on the main thread. Each
     * terminal callback sets biometricUiHelper to null so that the next call builds a helper bound
     * to its own listener; an existing helper is reused together with the listener it was built
     * with.
     */
    @SuppressLint("RestrictedApi")
    private fun startBiometricAuth(context: Context, listener: InterparkBiometricLoginListener?) {

        // With the lock flag set, the method stops here: the flag is turned off, the lock is
        // reported with the maximum count, and any running helper is cleared.
        if (BiometricIdPref.isLockBiometricAuthorization(context)) {
            BiometricIdPref.saveEnabledBiometricState(context, false)
            listener?.isLockAuth(maxTryBiometricLoginCount)
            stopBiometricAuthorization()
            return
        }

        biometricUiHelper = biometricUiHelper ?: BiometricAuthCallback(
            object : InterparkBiometricAuthCallback {
                override fun onAuthenticated() {
                    biometricUiHelper?.stopListening()
                    biometricUiHelper = null
                    listener?.successAuth()
                }

                // An error ends the prompt, so the helper is cleared as in the terminal callbacks
                // below and the next start builds one for its own listener.
                override fun onError(errorMessage: String?) {
                    biometricUiHelper?.stopListening()
                    biometricUiHelper = null
                    listener?.failAuth(
                        errorMessage,
                        tryBiometricLoginCount,
                        maxTryBiometricLoginCount
                    )
                }

                override fun cancel() {
                    // Cancel calls clear() instead of stopListening(), which is the same call
                    // stopBiometricAuthorization uses.
                    biometricUiHelper?.clear()
                    biometricUiHelper = null
                    listener?.isCancelAuth()
                }

                override fun timeOut(errorMessage: String?) {
                    biometricUiHelper?.stopListening()
                    biometricUiHelper = null
                    listener?.isTimeOutAuth(errorMessage)
                }

                override fun incorrectBiometric() {
                    // Counts each wrong biometric while the prompt keeps running. With a maximum
                    // of 5, attempts 1 to 5 only increase the count; the sixth stops the helper
                    // and reports isLockAuth(5).
                    tryBiometricLoginCount++
                    if (tryBiometricLoginCount > maxTryBiometricLoginCount) {
                        biometricUiHelper?.stopListening()
                        biometricUiHelper = null
                        listener?.isLockAuth(maxTryBiometricLoginCount)
                    }
                }

                override fun lockOut() {
                    biometricUiHelper?.stopListening()
                    biometricUiHelper = null

                    listener?.isLockAuth(maxTryBiometricLoginCount)
                    // Besides the listener callback, a lockout also shows the lock dialog from the
                    // base class.
                    showLockBiometricAuthDialog(context)
                }

                override fun lockOutPermanent() {
                    biometricUiHelper?.stopListening()
                    biometricUiHelper = null
                    listener?.isPermanentLockAuth()
                }
            })

        // Posted to the main looper so startListening runs on the UI thread. The context must be a
        // FragmentActivity in the RESUMED state; otherwise nothing starts and no callback fires. A
        // non-FragmentActivity context throws ClassCastException, which is caught and only
        // printed.
        Handler(Looper.getMainLooper()).post {
            try {
                val lifecycle = (context as FragmentActivity).lifecycle
                val state = lifecycle.currentState

                if (state == Lifecycle.State.RESUMED) {
                    if (!isFinishActivity(context)) {
                        biometricUiHelper?.startListening(
                            context,
                            ArchTaskExecutor.getMainThreadExecutor(),
                            biometricDialog
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun startOnlyBiometricAuthorization(
        context: Context,
        maxTryBiometricLoginCount: Int = 5,
        listener: InterparkBiometricLoginListener?
    ) {
        // Prompt-only variant: no loading bar, an empty device id and auto-login off. The trailing
        // true routes every outcome to successBiometric or failBiometric.
        startBiometricAuthorization(
            context,
            maxTryBiometricLoginCount,
            loadingBar = null,
            "",
            false,
            listener,
            true
        )
    }

    @JvmStatic
    fun startBiometricAuthorization(
        context: Context,
        maxTryBiometricLoginCount: Int = 5,
        loadingBar: View? = null,
        deviceId: String,
        agreeAutoLogin: Boolean,
        listener: InterparkBiometricLoginListener?,
        onlyBiometricAuth: Boolean? = false
    ) {
        // The enabled flag is read once, before the availability check, and this value decides
        // every branch below.
        val isEnabledBiometricState = BiometricIdPref.isEnabledBiometricState(context)
        biometricAvailableState = checkBiometricAvailable(context)
        // Stored in the shared field so the prompt callbacks compare tryBiometricLoginCount
        // against it.
        this.maxTryBiometricLoginCount = maxTryBiometricLoginCount

        isBiometricLogin = false
        checkBiometricAvailable(
            context,
            object : InterparkBiometricAvailableCheckListener {
                override fun isAvailableBiometric(enableBiometric: Boolean?) {
                    // Prepares biometricDialog, which startBiometricAuth passes to startListening.
                    setBiometricDialog(context)

                    // Later read by the member-number login and by setEnableBiometricLogin after
                    // the login completes.
                    mToken = getIdTokenByBiometricLogin(context)

                    if (mToken.isNotEmpty()) {
                        if (isEnabledBiometricState == true) {
                            startBiometricAuth(
                                context,
                                object : InterparkBiometricLoginListener() {
                                    override fun successAuth() {
                                        // Set before any login starts, so setEnableBiometricLogin
                                        // can enable without a dialog even while the network login
                                        // is still running.
                                        isBiometricLogin = true

                                        // onlyBiometricAuth is nullable. In these callbacks null
                                        // takes the else branch just as true does, while checks
                                        // written as == true treat null like false.
                                        if (onlyBiometricAuth == false) {
                                            OpenIdTokenPref.setAgreeAutoLogin(
                                                context,
                                                agreeAutoLogin
                                            )
                                            // The auto-login choice and the flag are saved before
                                            // the network login, so they remain even if that login
                                            // fails.
                                            BiometricIdPref.saveEnabledBiometricState(context, true)
                                            login(context, loadingBar, listener)
                                        } else {
                                            listener?.successBiometric()
                                        }
                                    }

                                    override fun failAuth(
                                        errorMessage: String?,
                                        tryBiometricLoginCount: Int,
                                        maxTryBiometricLoginCount: Int
                                    ) {
                                        if (onlyBiometricAuth == false) {
                                            listener?.failAuth(
                                                errorMessage,
                                                tryBiometricLoginCount,
                                                maxTryBiometricLoginCount
                                            )
                                        } else {
                                            listener?.failBiometric()
                                        }
                                    }

                                    override fun isCancelAuth() {
                                        if (onlyBiometricAuth == false) {
                                            listener?.isCancelAuth()
                                        } else {
                                            listener?.failBiometric()
                                        }
                                    }

                                    override fun isLockAuth(maxTryBiometricLoginCount: Int) {
                                        if (onlyBiometricAuth == false) {
                                            listener?.isLockAuth(maxTryBiometricLoginCount)
                                        } else {
                                            listener?.failBiometric()
                                        }
                                    }

                                    override fun isTimeOutAuth(errorMessage: String?) {
                                        if (onlyBiometricAuth == false) {
                                            listener?.isTimeOutAuth(errorMessage)
                                        } else {
                                            listener?.failBiometric()
                                        }
                                    }

                                    override fun isPermanentLockAuth() {
                                        if (onlyBiometricAuth == false) {
                                            listener?.isPermanentLockAuth()
                                        } else {
                                            listener?.failBiometric()
                                        }
                                    }
                                }
                            )
                        } else {
                            // A token exists but the flag is not true: disableBiometricLogin
                            // fires, and prompt-only callers also get failBiometric.
                            DLog.d("생체인증 시작 안함 :: isEnableBiometricLogin = $isEnabledBiometricState")
                            listener?.disableBiometricLogin()

                            if (onlyBiometricAuth == true) {
                                listener?.failBiometric()
                            }
                        }
                    } else {
                        mToken = ""

                        // No stored token. A true flag falls back to Smart Lock credentials;
                        // otherwise prompt-only callers fail and other callers get notFoundToken.
                        when {
                            isEnabledBiometricState == true -> {
                                readAccountFromGoogleSmartLock(
                                    context,
                                    loadingBar,
                                    deviceId,
                                    agreeAutoLogin,
                                    listener,
                                    onlyBiometricAuth
                                )
                            }
                            onlyBiometricAuth == true -> {
                                listener?.failBiometric()
                            }
                            else -> {
                                listener?.notFoundToken()
                            }
                        }
                    }
                }

                override fun unAvailableBiometric(unAvailableCode: Int) {
                    // Clears the in-memory token so a later setEnableBiometricLogin does not treat
                    // an earlier member's token as current.
                    mToken = ""

                    if (onlyBiometricAuth == false) {
                        listener?.unAvailableBiometric(unAvailableCode)
                    } else {
                        listener?.failBiometric()
                    }
                }
            })
    }

    @JvmStatic
    fun stopBiometricAuthorization() {
        DLog.e("stopBiometricAuthorization in")

        // Drops the helper so the next startBiometricAuth builds a new one;
        // showPlzEnableBiometricDialog is also reset.
        biometricUiHelper?.clear()
        biometricUiHelper = null
        showPlzEnableBiometricDialog = false
    }

    /**
     * Logs in by member number taken from mToken, so it depends on startBiometricAuthorization
     * having loaded the token first.
     */
    private fun login(
        context: Context,
        loadingBar: View?,
        listener: InterparkBiometricLoginListener?
    ) {
        // The member number is taken from the stored biometric id token
        val memNo: String = OpenIdManager.getMemNoFromIdToken(mToken)
        // URL-decoded and trimmed before it is sent, so a percent-encoded value such as "A%2BB" is
        // sent as "A+B".
        val decodeMemNo = URLDecoder.decode(memNo, "UTF-8").trim()

        // The check uses the raw member number; it shows a toast and returns without calling any
        // listener method.
        if (memNo.isEmpty()) {
            Toast.makeText(context, "회원 정보를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }

        loadingBar?.visibility = View.VISIBLE
        OpenIdManager.interparkOtpLoginByMemNo(
            context,
            decodeMemNo,
            object : InterparkAPIListener {
                override fun onSuccess(data: MutableMap<String, String>?, idToken: String?) {
                    loadingBar?.visibility = View.GONE
                    // The Smart Lock account is deleted whether the OTP login succeeds or fails.
                    BiometricSmartLockIdManager.deleteAccountToGoogleSmartLock(context, null)
                    // Queues the newly current token as the biometric token, then fires
                    // successLogin without waiting for the write to finish.
                    saveTokenToStorage(context, true) {
                        listener?.successLogin(data, idToken)
                    }
                }

                override fun onFailed(errorCode: Int) {
                    Log.e(TAG, "OTP 발행 및 로그인 실패 :: $errorCode")
                    loadingBar?.visibility = View.GONE
                    BiometricSmartLockIdManager.deleteAccountToGoogleSmartLock(context, null)
                    listener?.failLogin(errorCode)
                }
            }
        )
    }

    /**
     * Login with the id and password read from Smart Lock, used when no biometric token is stored.
     */
    private fun login(
        context: Context,
        credential: Credential?,
        deviceId: String,
        agreeAutoLogin: Boolean,
        loadingBar: View?,
        listener: InterparkBiometricLoginListener?
    ) {
        val id = credential?.id ?: ""
        val pwd = credential?.password ?: ""

        // A null credential gives an empty id and password, so the method stops here with a toast
        // and no listener callback.
        if (id.isEmpty() || pwd.isEmpty()) {
            Toast.makeText(context, "회원 정보를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }

        // The id and password are both encrypted with OpenIdSecurityDigest in UTF-8 before they
        // are passed to the login call.
        val idEncrypt =
            OpenIdSecurityDigest.encrypt(id, "APP_KEY_PLACEHOLDER", Charset.forName("UTF-8"))
        val pwdEncrypt =
            OpenIdSecurityDigest.encrypt(pwd, "APP_KEY_PLACEHOLDER", Charset.forName("UTF-8"))

        loadingBar?.visibility = View.VISIBLE

        OpenIdManager.interparkLogin(
            context,
            idEncrypt,
            pwdEncrypt,
            deviceId,
            agreeAutoLogin,
            object : InterparkAPIListener {
                override fun onSuccess(data: MutableMap<String, String>?, idToken: String?) {
                    loadingBar?.visibility = View.GONE

                    // This path passes the credential to the delete call, on both success and
                    // failure.
                    BiometricSmartLockIdManager.deleteAccountToGoogleSmartLock(context, credential)

                    saveTokenToStorage(context, true) {
                        listener?.successLogin(data, idToken)
                    }
                }

                override fun onFailed(errorCode: Int) {
                    loadingBar?.visibility = View.GONE

                    BiometricSmartLockIdManager.deleteAccountToGoogleSmartLock(context, credential)

                    listener?.failLogin(errorCode)
                }
            }
        )
    }

    /**
     * Reads a saved credential first and then runs the biometric prompt; the credential is used to
     * log in only after the prompt succeeds. If the read is cancelled or fails, the caller gets
     * notFoundToken, or failBiometric when the call is prompt-only.
     */
    private fun readAccountFromGoogleSmartLock(
        context: Context,
        loadingBar: View?,
        deviceId: String,
        agreeAutoLogin: Boolean,
        listener: InterparkBiometricLoginListener?,
        onlyBiometricAuth: Boolean?
    ) {
        BiometricSmartLockIdManager.readAccountFromGoogleSmartLock(
            context,
            object : InterparkReadAccountFromGoogleSimpleListener {
                override fun getSuccessUserCredential(credential: Credential?) {
                    // The credential is captured by the prompt listener and used only inside
                    // successAuth.
                    startBiometricAuth(
                        context,
                        object : InterparkBiometricLoginListener() {
                            override fun successAuth() {
                                isBiometricLogin = true

                                if (onlyBiometricAuth == false) {
                                    OpenIdTokenPref.setAgreeAutoLogin(context, agreeAutoLogin)
                                    BiometricIdPref.saveEnabledBiometricState(context, true)
                                    login(
                                        context,
                                        credential,
                                        deviceId,
                                        agreeAutoLogin,
                                        loadingBar,
                                        listener
                                    )
                                } else {
                                    listener?.successBiometric()
                                }
                            }

                            override fun failAuth(
                                errorMessage: String?,
                                tryBiometricLoginCount: Int,
                                maxTryBiometricLoginCount: Int
                            ) {
                                if (onlyBiometricAuth == false) {
                                    listener?.failAuth(
                                        errorMessage,
                                        tryBiometricLoginCount,
                                        maxTryBiometricLoginCount
                                    )
                                } else {
                                    listener?.failBiometric()
                                }
                            }

                            override fun isCancelAuth() {
                                if (onlyBiometricAuth == false) {
                                    listener?.isCancelAuth()
                                } else {
                                    listener?.failBiometric()
                                }
                            }

                            override fun isLockAuth(maxTryBiometricLoginCount: Int) {
                                if (onlyBiometricAuth == false) {
                                    listener?.isLockAuth(maxTryBiometricLoginCount)
                                } else {
                                    listener?.failBiometric()
                                }
                            }

                            override fun isTimeOutAuth(errorMessage: String?) {
                                if (onlyBiometricAuth == false) {
                                    listener?.isTimeOutAuth(errorMessage)
                                } else {
                                    listener?.failBiometric()
                                }
                            }

                            override fun isPermanentLockAuth() {
                                if (onlyBiometricAuth == false) {
                                    listener?.isPermanentLockAuth()
                                } else {
                                    listener?.failBiometric()
                                }
                            }
                        }
                    )
                }

                // Canceling the credential read ends the flow without a prompt.
                override fun onCancel() {
                    if (onlyBiometricAuth == false) {
                        listener?.notFoundToken()
                    } else {
                        listener?.failBiometric()
                    }
                }

                override fun onFail() {
                    if (onlyBiometricAuth == false) {
                        listener?.notFoundToken()
                    } else {
                        listener?.failBiometric()
                    }
                }
            }
        )
    }
}
