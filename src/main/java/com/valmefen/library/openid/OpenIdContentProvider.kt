package com.valmefen.library.openid

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle

import com.valmefen.library.openid.room.OpenIdDatabase
import com.valmefen.library.openid.token.OpenIdClientId
import com.valmefen.library.openid.token.OpenIdTokenPref

/**
 * OpenID를 통한 ContentProvider
 * callingPackage가 allow 되어있으면 idToken을 발급해줌
 *
 * @see [ContentProvider]
 */
class OpenIdContentProvider() : ContentProvider() {

    /**
     * @param method - "getIdToken()"인 경우에만 idToken 발급을 처리하고, 그 외에는 기본 처리
     * @param arg    - 여기서는 사용안함
     * @param extras - 여기서는 사용안함
     * @return callingPackage가 allow 되어있으면 idToken을 발급해줌
     *
     */
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        // This overload also receives the authority, and the check is the same as in the
        // three-argument form. The method name must match exactly, parentheses included, and any
        // other name falls through to the default ContentProvider handling.
        return if (method == "getIdToken()") {
            getIdToken()
        } else {
            super.call(authority, method, arg, extras)
        }
    }

    /**
     * @param method - "getIdToken()"인 경우에만 idToken 발급을 처리하고, 그 외에는 기본 처리
     * @param arg    - 여기서는 사용안함
     * @param extras - 여기서는 사용안함
     * @return callingPackage가 allow 되어있으면 idToken을 발급해줌
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {

        return if (method == "getIdToken()") {
            getIdToken()
        } else {
            super.call(method, arg, extras)
        }
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val match = buildUriMatcher().match(uri)

        val context = context
        // Stays null unless every condition below holds, so a caller that is not allowed gets a
        // null cursor rather than an empty one.
        var cursor: Cursor? = null

        // getIdToken()과 같은 조건: 허용된 앱이고 자동로그인에 동의한 경우에만
        if (match == OPEN_ID_TOKEN_DB && context != null && checkCallingPackage(context).second && OpenIdTokenPref.isAgreeAutoLogin(context)) {
            val database = OpenIdDatabase.getDatabase(context)
            cursor = database.tokenDao().getCursor()
        }

        // Makes the cursor watch the requested URI for change notifications; nothing happens when
        // no cursor was produced.
        cursor?.setNotificationUri(context?.contentResolver, uri)

        return cursor
    }

    /**
     * The provider is read-only: type lookup and all writes do nothing, returning null or zero
     * rows.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * callingPackage가 allow 되어있으면 idToken을 발급해줌
     * @return idToken(key:APP_TO_APP_ID_TOKEN), callingPackage이(key:callingPackage), isAllowed여부(key:isAllowed)
     */
    private fun getIdToken(): Bundle {

        // Without a context nothing can be checked, so the Bundle carries only isContextNull=true.
        val appContext = context ?: return Bundle().apply {
            putBoolean("isContextNull", true)
        }

        val (callingPackage, isAllowed) = checkCallingPackage(appContext)

        var idToken: String? = null
        // Both consent and the caller check are required; otherwise idToken stays null and no
        // token key is written.
        if (OpenIdTokenPref.isAgreeAutoLogin(context) && isAllowed) {
            idToken = OpenIdTokenPref.getCurrentIdToken(context, "OpenIdContentProvider")
        }

        return Bundle().apply {
            // A null or empty token leaves APP_TO_APP_ID_TOKEN out, while callingPackage and
            // isAllowed are still returned so the caller can see the outcome.
            if (!idToken.isNullOrEmpty()) {
                putString("APP_TO_APP_ID_TOKEN", idToken)
            }
            putBoolean("isContextNull", false)
            putString("callingPackage", callingPackage)
            putBoolean("isAllowed", isAllowed)

        }
    }

    /**
     * @return 호출한 앱의 패키지명(.prod/.dev 제외)과, idToken을 받을 수 있는 앱인지 여부
     */
    private fun checkCallingPackage(appContext: Context): Pair<String?, Boolean> {
        // UID of the process making the current Binder call, so this is meaningful only while an
        // incoming call() or query() is being handled.
        val callingUid = Binder.getCallingUid()
        // 호출한 앱의 패키지명, 없으면 getCallingPackage()로 대체
        var callingPackage: String? = appContext.packageManager.getNameForUid(callingUid)
        if (callingPackage.isNullOrEmpty()) {
            // Used when the UID maps to no name; before KitKat it becomes the empty string.
            callingPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.callingPackage else ""
        }

        // 패키지명은 어느 앱이든 쓸 수 있으므로, 호출한 앱이 이 앱과 같은 인증서로 서명된 경우에만 허용한다.
        val isSameSignature = callingPackage != null &&
                appContext.packageManager.checkSignatures(callingPackage, appContext.packageName) == PackageManager.SIGNATURE_MATCH

        // '.prod'나 '.dev' 가 붙는 앱의 경우여도 .prod/.dev 만 떼면 callingPackageName을 가져올 수 있다.
        if(callingPackage != null) {
            // Signatures were compared using the installed name above, before any suffix is
            // removed, because the stripped name (e.g. a.b.prod becomes a.b) may not be an
            // installed package.
            if(callingPackage.contains(".prod")){
                callingPackage = callingPackage.replace(".prod", "")
            }
        }

        if(callingPackage != null) {
            if(callingPackage.contains(".dev")){
                callingPackage = callingPackage.replace(".dev", "")
            }
        }

        // Becomes true only when signatures match and the stripped name equals some OpenIdClientId
        // package name; the first match ends the loop.
        var isAllowed = false

        //JWT 토큰을 받기위해 자동로그인이 허용되어있고, JWT토큰을 사용할수있는 어플인 경우에만 사용할수있도록
        val clientIds = OpenIdClientId.values()
        for(clientId in clientIds){
            val packageName = clientId.packageName
            if(isSameSignature && packageName == callingPackage) {
                isAllowed = true
                break
            }
        }

        // Returns the stripped name, so a caller installed as a.b.dev is reported as a.b.
        return Pair(callingPackage, isAllowed)
    }

    companion object {
        /**
         * Path segment shared by getUri and buildUriMatcher; both must agree for query() to match.
         */
        private const val BASE_PATHS = "openid"
        private const val OPEN_ID_TOKEN_DB = 100

        /**
         * @return 연결하고자 하는 패키지명 목록 (.prod/.dev 포함)
         */
        private fun getPackageNameList(): List<String> {
            // Each base package is followed by its .prod and .dev variants, while the two sample
            // apps get only .prod. This list supplies both the matcher's authorities and
            // getUriPairList.
            val packageNameList = mutableListOf<String>()
            OpenIdClientId.SHOP_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
                packageNameList.add(it + ".dev")
            }
            OpenIdClientId.BOOK_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
                packageNameList.add(it + ".dev")
            }
            OpenIdClientId.TICKET_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
                packageNameList.add(it + ".dev")
            }
            OpenIdClientId.TOUR_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
                packageNameList.add(it + ".dev")
            }
            OpenIdClientId.SHOP_OPENID_SAMPLE_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
            }

            OpenIdClientId.TOUR_OPENID_SAMPLE_APP.packageName.let {
                packageNameList.add(it)
                packageNameList.add(it + ".prod")
            }
            return packageNameList
        }

        @JvmStatic
        fun getUriPairList(context: Context?): List<Pair<Uri, String>> {
            val uriStringList = mutableListOf<Pair<Uri, String>>()
            getPackageNameList().forEach {
                if (checkInstallationApp(context, it)) {
                    uriStringList.add(Pair(getUri(it), it))
                }
            }
            return uriStringList
        }

        private fun checkInstallationApp(context: Context?, packageName: String): Boolean {
            // With no context installation can't be checked, so every listed package is kept.
            if (context == null) return true

            val pm = context.packageManager

            return try {
                // A package the PackageManager can't find throws NameNotFoundException and counts
                // as not installed.
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        @JvmStatic
        fun getUri(clientId: OpenIdClientId): Uri {
            return getUri(clientId.packageName)
        }

        @JvmStatic
        fun getUri(appPackageName: String): Uri {

            return Uri.parse("content://$appPackageName")
                .buildUpon()
                .appendPath(BASE_PATHS)
                .build()
        }

        /**
         * 허용하는 URI를 정의
         */
        fun buildUriMatcher(): UriMatcher {
            val matcher = UriMatcher(UriMatcher.NO_MATCH)

            getPackageNameList().forEach {
                matcher.addURI(it, BASE_PATHS, OPEN_ID_TOKEN_DB)
            }

            return matcher
        }
    }
}
