/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy;

import com.appboy.enums.NotificationSubscriptionType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A user's custom attributes, kept in memory. */
public class AppboyUser {
    private final String mUserId;
    private final Map<String, Object> mCustomAttributes = new LinkedHashMap<>();

    AppboyUser(String userId) {
        mUserId = userId;
    }

    /** Null for the anonymous user before any changeUser. */
    public String getUserId() {
        return mUserId;
    }

    public synchronized boolean setCustomUserAttribute(String key, String value) {
        return putAttribute(key, value);
    }

    public synchronized boolean setCustomUserAttribute(String key, boolean value) {
        return putAttribute(key, value);
    }

    public synchronized boolean setPushNotificationSubscriptionType(NotificationSubscriptionType subscriptionType) {
        if (subscriptionType == null) {
            return false;
        }
        return true;
    }

    public synchronized Map<String, Object> getCustomUserAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(mCustomAttributes));
    }

    private boolean putAttribute(String key, Object value) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        mCustomAttributes.put(key, value);
        return true;
    }
}
