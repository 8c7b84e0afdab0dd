/* Stand-in for GoogleApiAvailability of Google Play services (play-services-base), left out with the location client (see common.api.GoogleApiClient). Not the vendor's code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * A dialog naming the connection error, or null for success. It offers no repair: there is no
     * Play services here to install or update, so requestCode is never answered.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Location services are not available (" + new ConnectionResult(errorCode) + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
