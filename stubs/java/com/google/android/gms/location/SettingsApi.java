/* Stand-in for SettingsApi of play-services-location (see LocationServices). Not the vendor's code. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Checks the device's location providers against the requests: high accuracy needs GPS, other requests
 * GPS or the network provider. Unmet settings answer RESOLUTION_REQUIRED.
 */
public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean met = true;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            met &= locationRequest.isHighAccuracy() ? gps : gps || network;
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(met ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED)));
    }
}
