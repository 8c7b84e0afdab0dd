/* Stand-in for LocationListener of play-services-location (see LocationServices). Not the vendor's code. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
