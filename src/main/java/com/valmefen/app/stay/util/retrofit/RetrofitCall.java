/*
 * Enqueues a Retrofit call wrapped in a CallbackWithRetry, so the base class handles each failure
 * before the caller's Callback sees it, while responses go straight to the caller.
 */
package com.valmefen.app.stay.util.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCall {
    public static <T> void enqueueWithRetry(Call<T> call, Callback<T> callback) {

        call.enqueue(new CallbackWithRetry<T>(call) {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The base class's failure handling runs first, and the caller's onFailure is
                // still invoked afterwards.
                super.onFailure(call, t);
                callback.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }
        });
    }
}
