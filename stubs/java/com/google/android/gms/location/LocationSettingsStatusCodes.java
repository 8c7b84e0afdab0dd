/* Stand-in for LocationSettingsStatusCodes of play-services-location (see LocationServices): the common status codes of Play services' basement. Not the vendor's code. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
