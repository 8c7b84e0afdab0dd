/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

/** Lets the in-app message manager know which activity is in front. */
public class AppboyLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
