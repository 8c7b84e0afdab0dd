package com.valmefen.app.stay.consts;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmefen.app.stay.util.Logger;

/**
 * Everything is stored in one private preferences file named after this class's full name.
 * Renaming or moving the class orphans the stored values.
 */
public class FCMConst {

    private static final String LOG_TAG = FCMConst.class.getName();

    private static final String STATUS = "status";
    private static final String PUSH_AGREEMENT_STATE = "pushAgreementState";
    private static final String NOTIFICATION_COUNT = "notificationCount";

    /**
     * Description : 전달받은 값을 Notification Status로 저장한다.
     * @param c Appcontext
     */
    public static void GCMEnrollment(Context c, String status ){
        // Stores the given value verbatim as the status.
        FCMConst.setNotificationStatus(c, status);
    }

    /**
     * Description : Application의 현재 Notification Status를 String으로 반환한다.
     * @param c Application Context
     * @return NotificationStatus (default "0")
     */
    public static String getNotificationStatus(Context c){
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        SharedPreferences preferences = c.getSharedPreferences(LOG_TAG,Context.MODE_PRIVATE);
        return preferences.getString(STATUS, "0");
    }

    /**
     * Description : Notification Status를 저장한다.
     * @param c  Aapplication Context
     * @param status Notification Status
     */
    public static void setNotificationStatus(Context c, String status){
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        SharedPreferences preferences = c.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STATUS, status);
        // apply() updates memory at once and writes to disk in the background. The setters below
        // use commit(), which writes synchronously.
        editor.apply();

    }

    /**
     * Description : Application의 현재 Notification Status를 boolean으로 반환한다.
     * @param applicationContext Application Context
     * @return Notification Status 값이 0보다 크면 true
     */
    public static boolean isNotificationStatus(Context applicationContext) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        // Default "0" gives false. A stored value that isn't integer text makes parseInt throw
        // NumberFormatException.
        return (Integer.parseInt(getNotificationStatus(applicationContext)) > 0);
    }


    /**
     * Description : Application 설정의 Push 수신 동의 여부 저장
     * @param applicationContext Application Context
     * @param isActivate activate 정보, true/false
     */
    public static void setPushAgreement(Context applicationContext, boolean isActivate) {
        SharedPreferences preferences = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PUSH_AGREEMENT_STATE, isActivate);
        editor.commit();
    }


    /**
     * Description : Application 설정의 Push 수신 동의 여부 조회
     * @param applicationContext Application Context
     * @return Push 수신 동의 여부 (true/false) : Default true
     */
    public static boolean getPushAgreement(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        // Defaults to true until setPushAgreement has been called.
        return prefs.getBoolean(PUSH_AGREEMENT_STATE, true);
    }

    /**
     * Description : Application 설정에서 Notification 갯수 저장
     * @param applicationContext Application Context
     */
    public static void setNotificationCount(Context applicationContext, int count) {
        SharedPreferences preferences = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(NOTIFICATION_COUNT, count);
        editor.commit();
    }

    /**
     * Description : Application 설정에서 Notification 갯수 조회
     * @param applicationContext Application Context
     */
    public static int getNotificationCount(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
        // Defaults to 0 when no count has been saved.
        return prefs.getInt(NOTIFICATION_COUNT, 0);
    }

}
