package com.valmefen.app.stay;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.util.AdvertisingIdSingleton;
import com.valmefen.app.stay.util.LocationSingleton;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.VolleySingleton;
import com.valmefen.library.cameraview.DeviceApps;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own application class as Robolectric's host runs it (robolectric.properties), with the
 * steps of Android's start that Robolectric leaves out: the manifest's content providers are created
 * before Application.onCreate (Firebase's init provider among them), and the package manager answers
 * with the manifest's android:icon as the app's icon.
 */
public class HostApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        // Each start is a new process on a device, but Robolectric keeps the statics of the app and its
        // libraries between tests: the singletons would hold the previous test's database and context.
        DeviceApps.forgetFileProviderFolders();
        ReflectionHelpers.setStaticField(SessionDBSingleton.class, "mInstance", null);
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationSingleton.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdvertisingIdSingleton.class, "instance", null);
        AdvertisingIdSingleton.adId = null;
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(getPackageManager()).setApplicationIcon(getPackageName(), getDrawable(getApplicationInfo().icon));
        super.onCreate();
    }
}
