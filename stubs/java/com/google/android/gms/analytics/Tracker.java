/* Stand-in for Google Analytics (play-services-analytics), which no registry here serves: keeps the hits it is sent locally. Not the vendor's code. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps each hit it is sent, with the values given by set() merged in. */
public class Tracker {
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        set("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<>(mParams);
        if (hit != null) {
            merged.putAll(hit);
        }
        mHits.add(Collections.unmodifiableMap(merged));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }

    public synchronized void enableExceptionReporting(boolean enable) {
    }

    public synchronized void enableAutoActivityTracking(boolean enable) {
    }

    public synchronized void enableAdvertisingIdCollection(boolean enable) {
    }
}
