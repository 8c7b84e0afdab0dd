/* Stand-in for LocationRequest of play-services-location (see LocationServices). Not the vendor's code. */
package com.google.android.gms.location;

/** What a caller asks of location updates; times in milliseconds. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval = 60 * 60 * 1000;
    private long expirationDuration = Long.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager takes no fastest rate: updates come at the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    boolean isHighAccuracy() {
        return priority == PRIORITY_HIGH_ACCURACY;
    }

    long getInterval() {
        return interval;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }
}
