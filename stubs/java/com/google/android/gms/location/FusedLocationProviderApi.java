/* Stand-in for FusedLocationProviderApi of play-services-location (see LocationServices). Not the vendor's code. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Location updates from every enabled provider of Android's LocationManager (GPS and network), handed to
 * the listener on the main thread until it is removed or the request expires. A listener asking again
 * replaces its earlier request.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Play services throws IllegalStateException when the client is not connected, while this stub
     * takes any client; the request's priority is not used here, only its interval and expiration.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            }
        }
        if (request.getExpirationDuration() != Long.MAX_VALUE) {
            handler.postDelayed(() -> {
                synchronized (this) {
                    if (listeners.get(listener) == forward) {
                        removeLocationUpdates(client, listener);
                    }
                }
            }, request.getExpirationDuration());
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
