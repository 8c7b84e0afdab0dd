/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.support;

import android.util.Log;

/** Log level of the stand-in; messages at or above the level go to logcat. */
public final class AppboyLogger {
    private static volatile int sLogLevel = Log.INFO;

    private AppboyLogger() {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String message) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }
}
