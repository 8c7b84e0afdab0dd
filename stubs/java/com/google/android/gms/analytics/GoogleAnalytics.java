/* Stand-in for Google Analytics (play-services-analytics), which no registry here serves: keeps the hits it is sent locally. Not the vendor's code. */
package com.google.android.gms.analytics;

import android.content.Context;

/** Makes trackers; one instance per application context. */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mAppContext;

    private GoogleAnalytics(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new GoogleAnalytics(appContext);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
