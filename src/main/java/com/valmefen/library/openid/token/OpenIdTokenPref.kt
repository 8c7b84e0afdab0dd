/*
 * Keeps the OpenID library's login settings and ID tokens on the device. Plain values go in the
 * private preference file named by KEY_STORE_NAME. The current and the most recent login ID tokens
 * are written to an EncryptedSharedPreferences file on API 23 and above. Below API 23, or when
 * that store throws, they go to the plain file after encryption by TokenEncryptManager. Reads try
 * the encrypted store first, then the keystore path, which also moves any older plaintext token
 * into the newer storage and blanks it. The current token is also cached in mIdToken, so after a
 * set or a non-empty read, later reads skip storage.
 */
package com.valmefen.library.openid.token

import android.content.Context
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.valmefen.library.openid.DLog
import com.valmefen.library.openid.OpenIdConfig
import com.valmefen.library.openid.OpenIdInterface
import com.valmefen.library.openid.OpenIdManager

object OpenIdTokenPref {
    /**
     * Keys starting with an underscore are appended to context.packageName before use;
     * PREF_APP_INFO and PREF_DEVICE_ID are stored under their bare names.
     */
    private const val PREF_AGREE_AUTO_LOGIN = "_AGREE_AUTO_LOGIN"
    private const val PREF_APP_INFO = "APP_INFO"
    private const val PREF_DEVICE_ID = "DEVICE_ID"

    private const val PREF_MEMBER_BIRTH_DATE = "_MEMBER_BIRTH_DATE"
    private const val PREF_MEMBER_GENDER = "_MEMBER_GENDER"
    private const val PREF_MEMBER_MARKETING_AGREE = "_MEMBER_MARKETING_AGREE"
    private const val PREF_SNS_LOGIN = "_SNS_LOGIN"

    /** SAVED_CURRENT_ID_TOKEN은 키 필드만 생성하고 초기화하는 용도로 사용한다. */
    private const val SAVED_CURRENT_ID_TOKEN = "_SAVED_CURRENT_ID_TOKEN"
    /**
     * Plaintext key for the most recent login token; it is only read to migrate a leftover value
     * and is blanked on every keystore-path write.
     */
    private const val INTERNAL_STORAGE_TOKEN = "_INTERNAL_STORAGE_TOKEN"

    /**
     * Holds an Int code from OpenIdConfig.AppToAppEnableState rather than a Boolean, so "never
     * saved" can be told apart from "disabled".
     */
    private const val ENABLE_APP_TO_APP_LOGIN = "_ENABLE_APP_TO_APP_LOGIN"

    /**
     * Name of the plain preference file shared by every non-encrypted read and write in this
     * object.
     */
    private const val KEY_STORE_NAME = "openIdPreference"

    /**
     * In-memory copy of the current ID token; empty means "not loaded", so storing "" through
     * setCurrentIdToken makes the next getCurrentIdToken read storage again.
     */
    var mIdToken = ""

    /**
     * Returns "" when context is null or nothing was saved.
     */
    fun getAppInfo(context: Context?): String {
        return context?.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getString(PREF_APP_INFO, "") ?: ""
    }

    fun setAppInfo(context: Context?, appInfo: String?) {
        // Null or empty input is ignored, so a stored app info cannot be cleared through this
        // method.
        if (appInfo.isNullOrEmpty()) {
            return
        }

        context?.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putString(PREF_APP_INFO, appInfo)
            apply()
        }
    }

    // DEVICE ID 관련.
    fun getDeviceId(context: Context?): String {
        return context?.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getString(PREF_DEVICE_ID, "") ?: ""
    }

    fun setDeviceId(context: Context?, deviceId: String?) {
        // As with setAppInfo, an empty or null id leaves the stored value unchanged.
        if (deviceId.isNullOrEmpty()) return
        context?.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            putString(PREF_DEVICE_ID, deviceId)
            apply()
        }
    }

    // 회원 생년 관련.
    fun setMemberBirthDate(context: Context?, year: String?) {
        // A null year is stored as "1900", the same value returned for a null context.
        context ?: return
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            val key = context.packageName + PREF_MEMBER_BIRTH_DATE
            putString(key, year ?: "1900")
            apply()
        }
    }

    /**
     * With a context but no saved value the result is "", not "1900"; "1900" is returned only for
     * a null context.
     */
    fun getMemberBirthDate(context: Context?): String {
        context ?: return "1900"
        val key = context.packageName + PREF_MEMBER_BIRTH_DATE
        return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getString(key, "") ?: "1900"
    }

    // 회원 성별 관련
    fun setMemberGender(context: Context?, gender: String) {
        context ?: return
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            val key = context.packageName + PREF_MEMBER_GENDER
            putString(key, gender)
            apply()
        }
    }

    /**
     * As with the birth date, "N" is returned only for a null context; an unsaved gender yields
     * "".
     */
    fun getMemberGender(context: Context?): String {
        context ?: return "N" // context가 없으면 N 을 기본값으로 반환.
        val key = context.packageName + PREF_MEMBER_GENDER

        return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getString(key, "") ?: ""
    }

    // 회원 마케팅 수신 여부 관련
    fun setMemberMarketingAgreeYn(context: Context?, yn: String) {
        context ?: return
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            val key = context.packageName + PREF_MEMBER_MARKETING_AGREE
            putString(key, yn)
            apply()
        }
    }

    /**
     * Yields "" both for a null context and for a value never saved.
     */
    fun getMemberMarketingAgreeYn(context: Context?) : String {
        context ?: return ""
        val key = context.packageName + PREF_MEMBER_MARKETING_AGREE
        return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getString(key, "") ?: ""
    }

    /**
     * Stored per package as a Boolean; isSnsLogin reads false when unset or without a context.
     */
    fun setSnsLogin(context: Context?, isSnsLogin: Boolean) {
        context ?: return
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            val key = context.packageName + PREF_SNS_LOGIN
            putBoolean(key, isSnsLogin)
            apply()
        }
    }

    fun isSnsLogin(context: Context?): Boolean {
        context ?: return false
        val key = context.packageName + PREF_SNS_LOGIN
        return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getBoolean(key, false) ?: false
    }

    fun setAgreeAutoLogin(context: Context?, agree: Boolean) {
        context ?: return
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
            val key = context.packageName + PREF_AGREE_AUTO_LOGIN
            putBoolean(key, agree)
            apply()
        }
    }

    /**
     * Defaults to true both without a context and when the flag was never saved.
     */
    fun isAgreeAutoLogin(context: Context?): Boolean {
        context ?: return true // 허가가 기본값
        val key = context.packageName + PREF_AGREE_AUTO_LOGIN
        return context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)?.getBoolean(key, true) ?: true
    }

    /**
     * Gets its result from the cache, then the encrypted store, then the keystore path, in that
     * order. Example: below API 23 the encrypted branch is skipped, so the token comes from
     * getCurrentIdTokenByKeystore, and tag is only used there to label its logs.
     */
    fun getCurrentIdToken(context: Context?, tag: String): String {
        context ?: return ""
        if(mIdToken.isNotEmpty()) return mIdToken

        var token = ""
        // The same full key names the entry in the encrypted file and, holding ciphertext, in the
        // plain file.
        val key = context.packageName + SHARED_HINT_KEY
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Creating the master key or the encrypted file can throw; the exception is
                // reported through the OpenIdInterface from OpenIdManager when one is returned,
                // and the keystore path is then tried.
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                val sharedPreferences = EncryptedSharedPreferences.create(
                    "openIdEncryptPreference",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                val hint = sharedPreferences.getString(key, "")
                if (!hint.isNullOrEmpty())
                    token = hint
            }
        } catch (e: Exception) {
            val openIdInterface: OpenIdInterface? = OpenIdManager.getInterface(context)

            openIdInterface?.sendFirebaseErrorLog(context, e)
        }

        // Also runs when the encrypted store holds nothing, which is how a token saved before the
        // encrypted store existed is found and migrated.
        if (token.isEmpty()) {
            token = getCurrentIdTokenByKeystore(context, key, tag)
        }

        // An empty result is cached too, but since the cache check needs a non-empty value, the
        // next call reads storage again.
        mIdToken = token
        return token
    }

    /**
     * Same lookup order as getCurrentIdToken under its own key, but with no in-memory cache, so
     * each call reads storage.
     */
    fun getMostRecentlyLoginIdToken(context: Context?): String {
        context ?: return ""

        var token = ""

        val key = context.packageName + LAST_LOGIN_KEY_HINT

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                val sharedPreferences = EncryptedSharedPreferences.create(
                    "openIdEncryptPreference",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                val hint = sharedPreferences?.getString(key, "")
                if (!hint.isNullOrEmpty())
                    token = hint
            }
        } catch (e: Exception) {
            val openIdInterface: OpenIdInterface? = OpenIdManager.getInterface(context)
            openIdInterface?.sendFirebaseErrorLog(context, e)
        }

        if (token.isEmpty()) {
            token = getMostRecentlyLoginIdTokenByKeystore(context, key)
        }

        return token
    }

    /**
     * A null token is ignored, but "" is stored. The cache is updated before writing, so reads in
     * this process see the new token even if every write fails. If the encrypted write throws, the
     * token is written through the keystore path instead.
     */
    fun setCurrentIdToken(context: Context?, idToken: String?, tag: String) {
        context ?: return
        idToken ?: return

        mIdToken = idToken
        val hint = context.packageName + SHARED_HINT_KEY
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                val sharedPreferences = EncryptedSharedPreferences.create(
                    "openIdEncryptPreference",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                // apply() commits asynchronously; the cached mIdToken covers reads made before the
                // write lands.
                sharedPreferences.edit().apply {
                    putString(hint, idToken)
                    apply()
                }
            } else {
                setCurrentIdTokenByKeystore(context, hint, idToken, tag)
            }
        } catch (e: Exception) {
            val openIdInterface: OpenIdInterface? = OpenIdManager.getInterface(context)
            openIdInterface?.sendFirebaseErrorLog(context, e)

            /** 예외 발생 시 기존 방식으로 다시 설정. */
            setCurrentIdTokenByKeystore(context, hint, idToken, tag)
        }
    }

    /**
     * Mirrors setCurrentIdToken for the most recent login token, including the keystore fallback
     * on exception, but leaves mIdToken untouched.
     */
    fun setMostRecentlyLoginIdToken(context: Context?, idToken: String?) {
        context ?: return
        idToken ?: return

        val hint = context.packageName + LAST_LOGIN_KEY_HINT

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                val sharedPreferences = EncryptedSharedPreferences.create(
                    "openIdEncryptPreference",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                sharedPreferences?.edit()?.apply {
                    putString(hint, idToken)
                    apply()
                }
            } else {
                setMostRecentlyLoginIdTokenByKeystore(context, hint, idToken)
            }
        } catch (e: Exception) {
            val openIdInterface: OpenIdInterface? = OpenIdManager.getInterface(context)
            openIdInterface?.sendFirebaseErrorLog(context, e)

            /** 예외 발생 시 기존 방식으로 다시 설정. */
            setMostRecentlyLoginIdTokenByKeystore(context, hint, idToken)
        }

    }

    @JvmStatic
    internal fun saveEnableAppToAppState(context: Context?, enabledAppToAppLogin: Boolean) {
        context ?: return

        val hint = context.packageName + ENABLE_APP_TO_APP_LOGIN
        context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE).edit().apply {
            putInt(hint, if (enabledAppToAppLogin) {
                OpenIdConfig.AppToAppEnableState.ENABLE.code
            } else {
                OpenIdConfig.AppToAppEnableState.DISABLE.code
            })
            apply()
        }
    }

    /**
     * Three-state result: true or false for a saved ENABLE or DISABLE code, null for a missing
     * context, a never-saved value (read as the NULL code) or any other code.
     */
    @JvmStatic
    fun isEnabledAppToAppState(context: Context?): Boolean? {
        context ?: return null

        val hint = context.packageName + ENABLE_APP_TO_APP_LOGIN
        val code = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
            .getInt(hint, OpenIdConfig.AppToAppEnableState.NULL.code)

        DLog.d("isEnabledAppToAppState code = $code")

        return when (code) {
            OpenIdConfig.AppToAppEnableState.ENABLE.code -> true
            OpenIdConfig.AppToAppEnableState.DISABLE.code -> false
            else -> null
        }
    }

    /**
     * Suffixes for the current and the most recent token. The resulting key is used in the
     * encrypted file and in the plain file, where it holds TokenEncryptManager ciphertext.
     */
    private const val SHARED_HINT_KEY = "_SAVED_CURRENT_ENCRYPTED_ID_TOKEN"
    private const val LAST_LOGIN_KEY_HINT = "_INTERNAL_STORAGE_ENCRYPTED_TOKEN"

    /**
     * In one edit, blanks the old plaintext entry and stores the token encrypted by
     * TokenEncryptManager under hint. The tag is passed on only to label the encryption call.
     */
    private fun setCurrentIdTokenByKeystore(
        context: Context,
        hint: String,
        idToken: String,
        tag: String
    ) {
        context.getSharedPreferences(
            KEY_STORE_NAME,
            Context.MODE_PRIVATE
        ).edit().apply {
            putString(
                context.packageName + SAVED_CURRENT_ID_TOKEN,
                ""
            ) // 기존 평문 토큰 값은 비운다.
            putString(
                hint,
                TokenEncryptManager.getEncryptedIdToken(
                    context,
                    idToken,
                    "setCurrentIdToken :: $tag"
                )
            )
            apply()
        }
    }

    /**
     * An old plaintext token takes priority: it is blanked, saved again through setCurrentIdToken
     * (which also sets mIdToken) and returned as is. Otherwise the ciphertext under hint is
     * decrypted, and "" is returned when neither exists. Example: a leftover plaintext value is
     * returned once, and later reads find it in the encrypted file on API 23 and above.
     */
    private fun getCurrentIdTokenByKeystore(context: Context, hint: String, tag: String): String {
        val sharedPref = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
        val originData =
            sharedPref.getString(context.packageName + SAVED_CURRENT_ID_TOKEN, "") ?: ""

        if (originData.isNotEmpty()) {
            // Blanking before re-saving keeps the migration from repeating on the next read, even
            // if the re-save goes to the encrypted file and so never touches this plain key.
            sharedPref.edit().putString(context.packageName + SAVED_CURRENT_ID_TOKEN, "").apply() // 기존 평문 토큰 값은 비운다.
            setCurrentIdToken(context, originData, "getCurrentIdToken")
            return originData
        }

        sharedPref.getString(hint, "")?.let {
            if (it.isNotEmpty()) {
                return TokenEncryptManager.getDecryptedIdToken(
                    context, it, "getCurrentIdToken :: $tag"
                )
            }
        }

        return ""
    }

    /**
     * Same as setCurrentIdTokenByKeystore but clears INTERNAL_STORAGE_TOKEN and uses a fixed
     * label, with no tag.
     */
    private fun setMostRecentlyLoginIdTokenByKeystore(context: Context, hint: String, idToken: String) {
        context.getSharedPreferences(
            KEY_STORE_NAME,
            Context.MODE_PRIVATE
        ).edit().apply {
            putString(
                context.packageName + INTERNAL_STORAGE_TOKEN,
                ""
            ) // 기존 평문 토큰 값은 비운다.
            putString(
                hint,
                TokenEncryptManager.getEncryptedIdToken(
                    context,
                    idToken,
                    "setMostRecentlyLoginIdToken"
                )
            )
            apply()
        }
    }

    /**
     * Same migrate-then-decrypt order as getCurrentIdTokenByKeystore for the most recent login
     * token. The re-save goes through setMostRecentlyLoginIdToken, so no cache is involved.
     */
    private fun getMostRecentlyLoginIdTokenByKeystore(context: Context, hint: String): String {
        val sharedPref = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE)
        val originData =
            sharedPref.getString(context.packageName + INTERNAL_STORAGE_TOKEN, "") ?: ""

        if (originData.isNotEmpty()) {
            sharedPref.edit().putString(context.packageName + INTERNAL_STORAGE_TOKEN, "").apply() // 기존 평문 토큰 값은 비운다.
            setMostRecentlyLoginIdToken(context, originData)
            return originData
        }

        sharedPref.getString(hint, "")?.let {
            if (it.isNotEmpty()) {
                return TokenEncryptManager.getDecryptedIdToken(
                    context, it, "getMostRecentlyLoginIdToken"
                )
            }
        }

        return ""
    }
}
