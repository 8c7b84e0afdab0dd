/*
 * Wraps the Braze (Appboy) SDK in one singleton. initializeAppboy sets up the SDK for the build
 * flavor, installs a custom in-app message listener and registers lifecycle callbacks. The
 * listener is the object's only mutable state, so the WebView and intro setters do nothing until
 * initialization has run. The user, event, purchase and push helpers each call the SDK instance
 * for the given context, then pass isRequest on to requestImmediateDataFlush.
 */
package com.valmefen.app.stay.appboy

import android.app.Application
import android.content.Context
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.appboy.Appboy
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.configuration.AppboyConfig
import com.appboy.enums.NotificationSubscriptionType
import com.appboy.models.outgoing.AppboyProperties
import com.appboy.support.AppboyLogger
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.valmefen.app.stay.BuildConfig
import com.valmefen.app.stay.R

import java.math.BigDecimal

import org.json.JSONObject

/**
 * 유니버셜 앱 Appboy 등록 클래스
 */
object BrazeManager {
    /**
     * Assigned only in initializeAppboy and null before that, so the safe calls in the two setters
     * below skip silently until then.
     */
    private var mCustomInAppMessageListener: CustomInAppMessageListener? = null
    const val APPBOY_LOGIN_KEY = "housing_and_login"
    /**
     * Custom user attribute name under which setPushAttribute stores the push agreement boolean.
     */
    const val APPBOY_PUSH_AGREEMENT_KEY = "housing_and_push"
    const val APPBOY_AGREE_STR = "Y"
    const val APPBOY_DISAGREE_STR = "N"
    const val APPBOY_API_KEY = "YOUR_BRAZE_API_KEY" //Production Key
    const val APPBOY_SDK_URL = "sdk.iad-03.braze.com"
    const val TEST_APPBOY_API_KEY = "YOUR_BRAZE_TEST_API_KEY" //Test Key

    const val APPBOY_TOUR_HOUSING_APPVERSION = "tourHousingAppVersion_Android"

    @JvmStatic
    fun setAppboyInAppMesssageWebView(webView: WebView?) {
        mCustomInAppMessageListener?.setWebView(webView)
    }

    @JvmStatic
    fun setAppboyInAppMessageIntro(isIntro: Boolean) {
        mCustomInAppMessageListener?.setIsIntro(isIntro)
    }

    /**
     * Appboy 초기화
     */
    @JvmStatic
    fun initializeAppboy(application: Application?) {
        if (application == null) {
            return
        }
        // Any exception during setup is caught and printed, so startup does not crash, but the SDK
        // may be left only partly configured.
        try {
            mCustomInAppMessageListener = CustomInAppMessageListener(application)
            AppboyInAppMessageManager.getInstance()
                .setCustomInAppMessageManagerListener(mCustomInAppMessageListener)
            val builder = AppboyConfig.Builder()
            // Only the "dev" flavor changes the SDK log level and uses the test key; every other
            // flavor gets the production key.
            if (BuildConfig.FLAVOR.equals("dev")) {
                AppboyLogger.setLogLevel(0)
                builder.setApiKey(TEST_APPBOY_API_KEY)
            } else {
                builder.setApiKey(APPBOY_API_KEY)
            }
            val resources = application.resources
            // Location collection is turned off, and the SDK is told not to open push deep links
            // itself, so the app must handle them.
            builder.setCustomEndpoint(APPBOY_SDK_URL)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
                .setPushHtmlRenderingEnabled(true)
                .setIsLocationCollectionEnabled(false)
                .setHandlePushDeepLinksAutomatically(false)
                .setDefaultNotificationAccentColor(
                    ContextCompat.getColor(
                        application,
                        R.color.colorAccent
                    )
                )
                .setSmallNotificationIcon(resources.getResourceEntryName(R.drawable.ic_appboy_notification))
                .setLargeNotificationIcon(resources.getResourceEntryName(R.drawable.ic_appboy_launcher))
                .setDefaultNotificationChannelName("com_appboy_default_notification_channel")
            // The configuration is applied before the lifecycle listener is registered with the
            // application.
            Appboy.configure(application, builder.build())
            application.registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Change Appboy User
     */
    @JvmStatic
    fun changeUser(context: Context?, userId: String?) {
        if (context == null) {
            return
        }
        // Only the context is checked; userId is passed to the SDK as given.
        Appboy.getInstance(context).changeUser(userId)
    }

    /**
     * Log Appboy custom event
     */
    @JvmStatic
    fun logCustomEvent(
        context: Context?,
        eventName: String?,
        isRequest: Boolean
    ) {
        Appboy.getInstance(context).logCustomEvent(eventName)
        // The event is recorded first and is sent at once only when isRequest is true.
        requestImmediateDataFlush(context, isRequest)
    }

    /**
     * Log Appboy custom event
     */
    @JvmStatic
    fun logCustomEvent(
        context: Context?,
        eventName: String?,
        properties: JSONObject?,
        isRequest: Boolean
    ) {
        // The JSON properties are wrapped in AppboyProperties before the event is logged.
        Appboy.getInstance(context).logCustomEvent(eventName, AppboyProperties(properties))
        requestImmediateDataFlush(context, isRequest)
    }

    /**
     * Log Appboy purchase
     */
    @JvmStatic
    fun logPurchase(
        context: Context?,
        id: String?,
        currency: String?,
        price: BigDecimal?,
        quantity: Int,
        isRequest: Boolean
    ) {
        // For example, quantity 2 at price 50000 in "KRW" with isRequest true records the purchase
        // and then requests an immediate flush.
        Appboy.getInstance(context).logPurchase(id, currency, price, quantity)
        requestImmediateDataFlush(context, isRequest)
    }

    @JvmStatic
    fun registerAppboyPushMessages(context: Context?, registrationId: String?) {
        Appboy.getInstance(context).registerAppboyPushMessages(registrationId)
    }

    @JvmStatic
    fun requestImmediateDataFlush(context: Context?, isRequest: Boolean) {
        // Both conditions must hold: with isRequest false the data waits for the SDK's normal
        // sending, and a null context skips the flush.
        if (isRequest && context != null) {
            Appboy.getInstance(context).requestImmediateDataFlush()
        }
    }

    /**
     * Set User Push attribute
     * @param context
     * @param isPushAgree PUSH 수신 여부
     * @param isPushTime PUSH 시간 구간 정보
     * @param isRequest 즉시 서버 전송 여부
     */
    @JvmOverloads
    @JvmStatic
    fun setPushAttribute(
        context: Context?,
        isPushAgree: Boolean,
        isPushTime: Boolean = false,
        isRequest: Boolean = false
    ) {
        if (context == null) {
            return
        }
        // currentUser is accessed with a safe call, so no attribute is written when the SDK
        // returns no user, but the flush below still follows isRequest.
        Appboy.getInstance(context).currentUser?.setCustomUserAttribute(
            APPBOY_PUSH_AGREEMENT_KEY,
            isPushAgree
        )
        Appboy.getInstance(context).currentUser?.setPushNotificationSubscriptionType(
            NotificationSubscriptionType.SUBSCRIBED
        )

        requestImmediateDataFlush(context, isRequest)
    }
}
