/* Stand-in for Api of Google Play services (play-services-base), left out with the location client it belongs to (see GoogleApiClient). Not the vendor's code. */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
