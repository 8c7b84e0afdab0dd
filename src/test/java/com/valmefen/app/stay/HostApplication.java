package com.valmefen.app.stay;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.library.cameraview.DeviceApps;

import org.robolectric.Robolectric;

/**
 * The app's own application class as Robolectric's host runs it (robolectric.properties), with the one
 * step of Android's start that Robolectric leaves out: the manifest's content providers are created
 * before Application.onCreate (Firebase's init provider among them).
 */
public class HostApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        // Each start is a new process on a device, but Robolectric keeps library statics between tests.
        DeviceApps.forgetFileProviderFolders();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
