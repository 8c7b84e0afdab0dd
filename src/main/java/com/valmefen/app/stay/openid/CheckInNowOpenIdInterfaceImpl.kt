/*
 * Implements OpenIdInterface by sending events to Firebase Analytics and errors to Crashlytics. It
 * also returns app info and a device id built from Utils helpers. The GTM hook does nothing, and
 * staging mode is always reported off.
 */
package com.valmefen.app.stay.openid

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valmefen.app.stay.util.Utils
import com.valmefen.library.openid.OpenIdInterface

class CheckInNowOpenIdInterfaceImpl : OpenIdInterface {

    override fun sendFirebaseEventLog(context : Context?, eventName : String, message : String) {
        // A null context skips logging entirely; otherwise the message is sent under the bundle
        // key "message".
        context?.run {
            val bundle = Bundle()
            bundle.putString("message", message)
            FirebaseAnalytics.getInstance(this).logEvent(eventName, bundle)
        }
    }

    override fun sendFirebaseErrorLog(context : Context?, e : Exception, message : String?) {
        // The context is ignored here; a null message shows up as "null" in the logged text.
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseCrashlytics.getInstance().log("sendFirebaseErrorLog message = $message")    }

    override fun sendFirebaseErrorLog(context: Context?, t: Throwable, message: String?) {
        FirebaseCrashlytics.getInstance().recordException(t)
        FirebaseCrashlytics.getInstance().log("sendFirebaseErrorLog message = $message")    }

    override fun sendGtmEvent(context: Context?, action: String?, label: String?) {

    }

    override fun getAppInfo(context : Context?) : String {
        return Utils.getAI(context, "|")
    }

    override fun getDeviceId(context : Context?) : String {
        return Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context))
    }

    override fun isJoinStagingMode(): Boolean {
        return false
    }
}
