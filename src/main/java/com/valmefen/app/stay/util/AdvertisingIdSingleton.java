/*
 * Fetches the device's Google Play services advertising ID once and caches it, URL-encoded as
 * UTF-8, in a static field. getAdId answers from that cache when it is set. Otherwise an AsyncTask
 * queries on a background thread, then on the main thread stores the result and calls the
 * CallBack.
 */
package com.valmefen.app.stay.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;

public class AdvertisingIdSingleton {
    private final static String LOG_TAG = AdvertisingIdSingleton.class.getName();
    /**
     * Null means not fetched yet or the last fetch failed, so the next getAdId call tries again.
     */
    public static String adId;
    public static AdvertisingIdSingleton instance;

    private Context context;

    private AdvertisingIdSingleton(Context context) {
        this.context = context;
    }

    public static synchronized AdvertisingIdSingleton getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds an activity.
            instance = new AdvertisingIdSingleton(context.getApplicationContext());
        }
        return instance;
    }

    public void getAdId(CallBack callBack){
        if(adId!=null){
            if(callBack!=null){
                callBack.getAdId(adId);
            }
        }else{
            new AsyncTask<String,Void,String>(){
                @Override
                protected String doInBackground(String... voids) {
                    try{
                        AdvertisingIdClient.Info info = null;
                        try {
                            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        }
                        // If a lookup exception was caught, info is still null and getId throws;
                        // the outer catch then returns null.
                        return info.getId();
                    }catch (Exception e){
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String adId) {
                    Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + adId);
                    try{
                        // Encoding a null id throws, so the catch stores null and the cache stays
                        // empty.
                        AdvertisingIdSingleton.adId = URLEncoder.encode(adId,"UTF-8");
                    }catch (Exception e){
                        AdvertisingIdSingleton.adId = adId;
                    }
                    if(callBack!=null){
                        // This adId is the parameter, which shadows the field, so the first
                        // callback gets the id as returned while later cached calls get the
                        // encoded one.
                        callBack.getAdId(adId);
                    }
                }
            }.execute();
        }
    }

    public interface CallBack{
        void getAdId(String adId);
    }
}
