package com.valmefen.app.stay.interfaces;

/** Tells whether the location permission was granted. */
public interface CurrentLocationCallback {
    void setCurrentLocationCallback(boolean isLocationPermission);
}
