package com.valmefen.app.stay.util.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.valmefen.app.stay.util.VolleySingleton;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's servers.
 */
public class RetrofitRequest {

    /**
     * @param isJson the answers are JSON, read with Gson
     */
    public static <T> T createRetrofitService(Class<T> service, String baseUrl, boolean isJson) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(VolleySingleton.route(chain.request().url().toString())).build()))
                .build();
        // Answers come on the main thread, as Retrofit gives them on a device (it tells Android by the
        // VM's name alone, so a JVM host would otherwise answer on OkHttp's threads).
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post);
        if (isJson) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder.build().create(service);
    }
}
