/* Stand-in for PendingResult of Google Play services (play-services-base), left out with the location client it belongs to (see GoogleApiClient). Not the vendor's code. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already known, handed to its callback on the main thread's next turn, as the real one arrives. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
