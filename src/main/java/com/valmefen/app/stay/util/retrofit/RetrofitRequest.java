package com.valmefen.app.stay.util.retrofit;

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
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client);
        if (isJson) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder.build().create(service);
    }
}
