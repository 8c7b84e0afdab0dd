/* Stand-in for LocationServices of play-services-location, which needs Google Play services on the device: the fused location and settings APIs here work on Android's LocationManager. Not the vendor's code. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
