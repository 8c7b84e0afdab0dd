/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy;

import android.content.Context;

import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;
import com.appboy.support.AppboyLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current user, custom events, purchases and the push token in memory. One instance
 * per application context; a call with a null context gets the current instance.
 */
public class Appboy {
    private static final String TAG = "Appboy";
    private static Appboy sInstance;
    private static AppboyConfig sConfig;

    private Context mAppContext;
    private final Map<String, AppboyUser> mUsers = new HashMap<>();
    private AppboyUser mCurrentUser = new AppboyUser(null);
    private final List<CustomEvent> mCustomEvents = new ArrayList<>();
    private final List<Purchase> mPurchases = new ArrayList<>();
    private String mPushToken;

    private Appboy(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized boolean configure(Context context, AppboyConfig config) {
        sConfig = config;
        AppboyLogger.d(TAG, "configured, api key " + (config == null ? null : config.getApiKey()));
        return true;
    }

    /** The config given to configure, or null. */
    static synchronized AppboyConfig getConfiguredConfig() {
        return sConfig;
    }

    public static synchronized Appboy getInstance(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (sInstance == null
                || (appContext != null && sInstance.mAppContext != null && sInstance.mAppContext != appContext)) {
            sInstance = new Appboy(appContext);
        } else if (sInstance.mAppContext == null) {
            sInstance.mAppContext = appContext;
        }
        return sInstance;
    }

    /** Switches to the user with this id; a null or empty id is ignored. */
    public synchronized void changeUser(String userId) {
        if (userId == null || userId.isEmpty() || userId.equals(mCurrentUser.getUserId())) {
            return;
        }
        AppboyUser user = mUsers.get(userId);
        if (user == null) {
            user = new AppboyUser(userId);
            mUsers.put(userId, user);
        }
        mCurrentUser = user;
    }

    public synchronized AppboyUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    public synchronized void logCustomEvent(String eventName, AppboyProperties properties) {
        if (eventName == null || eventName.trim().isEmpty()) {
            return;
        }
        mCustomEvents.add(new CustomEvent(mCurrentUser.getUserId(), eventName, properties));
    }

    public synchronized void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        if (productId == null || productId.trim().isEmpty()) {
            return;
        }
        mPurchases.add(new Purchase(mCurrentUser.getUserId(), productId, currencyCode, price, quantity));
    }

    public synchronized void registerAppboyPushMessages(String registrationId) {
        if (registrationId != null && !registrationId.isEmpty()) {
            mPushToken = registrationId;
        }
    }

    /** Nothing is sent anywhere: all is kept in memory. */
    public synchronized void requestImmediateDataFlush() {
    }

    /**
     * Braze's own Appboy class has no such reader. This stub adds one so that logged events can be
     * read back, and it returns a copy so that later logging does not alter a list already handed
     * out.
     */
    public synchronized List<CustomEvent> getLoggedCustomEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mCustomEvents));
    }

    public synchronized List<Purchase> getLoggedPurchases() {
        return Collections.unmodifiableList(new ArrayList<>(mPurchases));
    }

    public synchronized String getRegisteredPushToken() {
        return mPushToken;
    }

    /** A logged custom event. */
    public static final class CustomEvent {
        public final String userId;
        public final String name;
        /** Null when logged without properties. */
        public final AppboyProperties properties;

        CustomEvent(String userId, String name, AppboyProperties properties) {
            this.userId = userId;
            this.name = name;
            this.properties = properties;
        }
    }

    /** A logged purchase. */
    public static final class Purchase {
        public final String userId;
        public final String productId;
        public final String currencyCode;
        public final BigDecimal price;
        public final int quantity;

        Purchase(String userId, String productId, String currencyCode, BigDecimal price, int quantity) {
            this.userId = userId;
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.price = price;
            this.quantity = quantity;
        }
    }
}
