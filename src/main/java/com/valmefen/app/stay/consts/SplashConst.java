/*
 * Stores and reads one splash JSON string in SharedPreferences. The setter and the getter open the
 * same private preference file, named after this class, under the same key.
 */
package com.valmefen.app.stay.consts;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmefen.app.stay.util.Logger;

public class SplashConst {

    /**
     * LOG_TAG doubles as the preference file name. Renaming or moving the class therefore opens a
     * new, empty file, and splash data saved earlier is no longer found.
     */
    private static final String LOG_TAG = SplashConst.class.getName();
    private static final String SPLASH_DATA = "splashData";

    /**
     * Description : Splash 데이터 저장
     * @param applicationContext Application Context
     * @param json 원 데이터
     */
    public static void setSplashData(Context applicationContext,String json) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        SharedPreferences preferences = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SPLASH_DATA, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getSplashData call made right afterwards already sees the new value.
        editor.apply();
    }

    /**
     * Description : Splash  데이터 조회
     * @param applicationContext Application Context
     * @return Splash 데이터
     */
    public static String getSplashData(Context applicationContext) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        SharedPreferences prefs = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return prefs.getString(SPLASH_DATA, "");
    }
}
