/*
 * Builds JSON tracking payloads for app start-up, the login page view and login-related clicks,
 * and posts them with Volley. A caller passes a mode code from APP_START_UP to
 * APP_CLICK_LOGIN_FAIL into sendEGSLogging. trackingUrl picks the endpoint from that code as soon
 * as the request is created, while getTrackingJsonObject turns the same code into a payload only
 * when Volley asks the request for its parameters. The dispatcher hands off to one of three
 * builders, which share the site, url and derived device fields defined here.
 */
package com.valmefen.app.stay.consts;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.valmefen.app.stay.BuildConfig;
import com.valmefen.app.stay.util.AdvertisingIdSingleton;
import com.valmefen.library.openid.security.OpenIdSecurityDigest;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.VolleySingleton;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class EGSConst {

    /**
     * These two values fill the _key property: the page-view payload uses the first and every
     * click payload uses the second, while the start-up payload carries no _key at all.
     */
    public static final String EGS_EVENT_ACYION_KEY = "tour.action.view";
    public static final String EGS_EVENT_CLICK_KEY = "tour.event.click";

    public static final String EGS_KEY = "_key";
    public static final String EGS_MEMBER_JOIN = "memberjoin";
    public static final String EGS_LOGIN_BASIC = "login_basic";
    public static final String EGS_LOGIN_FACEBOOK = "login_facebook";
    public static final String EGS_LOGIN_NAVER = "login_naver";
    public static final String EGS_LOGIN_KAKAO = "login_kakao";
    public static final String EGS_LOGIN_PAYCO = "login_payco";
    public static final String EGS_LOGIN_GOOGLE = "login_google";
    public static final String EGS_LOGIN_SUCCESS_BASIC = "login_success_basic";
    public static final String EGS_LOGIN_SUCCESS_SNS = "login_success_sns";
    public static final String EGS_FIND_ID = "find_id";
    public static final String EGS_FIND_PW = "find_pw";

    public static final String EGS_AD_ID = "AD_ID";

    public static final String EGS_ACTION_LOGIN_VALUE = "login";

    /**
     * Mode codes passed to sendEGSLogging as egsTrackingMode. Both trackingUrl and
     * getTrackingJsonObject switch on them, so a new code needs a case in both, or it gets an
     * empty URL and an empty payload.
     */
    public static final int APP_START_UP = 1;
    public static final int APP_PAGING_LOGIN = 2;
    public static final int APP_CLICK_LOGIN_NORMAL = 3;
    public static final int APP_CLICK_LOGIN_FACEBOOK = 4;
    public static final int APP_CLICK_LOGIN_NAVER = 5;
    public static final int APP_CLICK_LOGIN_KAKAO = 6;
    public static final int APP_CLICK_LOGIN_PAYCO = 7;
    public static final int APP_CLICK_LOGIN_GOOGLE = 8;
    public static final int APP_CLICK_SIGN_UP = 9;
    public static final int APP_CLICK_FIND_ID = 10;
    public static final int APP_CLICK_FORGOT_PW = 11;
    public static final int APP_CLICK_LOGIN_OK_NORMAL = 12;
    public static final int APP_CLICK_LOGIN_OK_SNS = 13;
    public static final int APP_CLICK_LOGIN_FAIL = 14;

    /**
     * Unlike the final constants, these are plain static fields; assigning one at runtime changes
     * every payload built afterwards.
     */
    public static String EGS_JSON = "json";
    public static String EGS_ACTION_KEY = "action";
    public static String EGS_ACTION_VALUE = "startup";
    public static String EGS_APP_INFO_KEY = "appinfo";

    public static String EGS_OS_KEY = "os";
    public static String EGS_OS_VALUE = "Android";
    public static String EGS_APP_ID_KEY = "app_id";
    public static String EGS_DEVICE_ID_KEY = "device_id";
    public static String EGS_APP_VERSION_KEY = "app_version";
    public static String EGS_OS_VERSION_KEY = "os_version";
    public static String EGS_BRAND_KEY = "brand";
    public static String EGS_MODEL_KEY = "model";
    public static String EGS_OPERATOR_KEY = "operator";

    /**
     * The error number is appended as text, so errNo 3 produces the section_id "login_fail_3".
     */
    public static String EGS_LOGIN_FAIL = "login_fail_";

    public static String EGS_UID_KEY = "uid";
    public static String EGS_URL_KEY = "url";
    public static String EGS_PCID_KEY = "pcid";
    /**
     * Only click payloads carry section_id; it holds the key passed to getLoginClickTracking.
     */
    public static final String EGS_SECTION_ID_KEY = "section_id";
    public static String EGS_SITE_KEY = "site";

    public static String EGS_SITE_VALUE = "checkinnow.app";
    public static String EGS_URL_VALUE = "android.native";

    /**
     * App 기동 완료 Tracking 데이터
     *
     * @return json
     */
    private static JsonObject getAppInitTracking(Context context) {

        Log.e("EGSConst", "App 기동 완료 트래킹");

        // The start-up payload is the only one with a nested appinfo object, and the only one
        // whose uid can be non-empty.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(EGS_SITE_KEY, EGS_SITE_VALUE);
        jsonObject.addProperty(EGS_URL_KEY, EGS_URL_VALUE);

        // Any exception from the session lookup, encryption or decoding is swallowed. The payload
        // then has no uid property at all, while the remaining fields are still filled in.
        try {
            // When a stored session exists, uid is the session's guest value passed through
            // OpenIdSecurityDigest.encrypt and then URL-decoded as UTF-8. Without a session, uid
            // is an empty string.
            if (SessionDBSingleton.getInstance(context).getSessionDBQuery().isExist()) {
                jsonObject.addProperty(EGS_UID_KEY, URLDecoder.decode(OpenIdSecurityDigest.encrypt(SessionDBSingleton.getInstance(context).getSessionDBQuery().select().getTempinterparkGuest(), "YOUR_COOKIE_SEED_KEY"), "UTF-8"));
            } else {
                jsonObject.addProperty(EGS_UID_KEY, "");
            }
        } catch (Exception e) {
        }

        // pcid and device_id hold the same value: Utils.getDeviceUUID run through
        // Utils.getStringSHA256Encrypted. Here it is computed three times, once for each property.
        jsonObject.addProperty(EGS_PCID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_DEVICE_ID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_ACTION_KEY, EGS_ACTION_VALUE);

        JsonObject appInfoJsonObject = new JsonObject();
        appInfoJsonObject.addProperty(EGS_OS_KEY, EGS_OS_VALUE);
        // app_id is a fixed literal and app_version the build's version name; neither is read from
        // the installed package.
        appInfoJsonObject.addProperty(EGS_APP_ID_KEY, "Housing");
        appInfoJsonObject.addProperty(EGS_DEVICE_ID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        appInfoJsonObject.addProperty(EGS_APP_VERSION_KEY, BuildConfig.VERSION_NAME);
        appInfoJsonObject.addProperty(EGS_OS_VERSION_KEY, Build.VERSION.RELEASE);
        appInfoJsonObject.addProperty(EGS_BRAND_KEY, Build.BRAND);
        appInfoJsonObject.addProperty(EGS_MODEL_KEY, Build.MODEL);
        // The operator field is always sent as an empty string.
        appInfoJsonObject.addProperty(EGS_OPERATOR_KEY, "");
        // The ad id is read from the static field at the moment the payload is built, so it
        // carries whatever AdvertisingIdSingleton holds at that time.
        appInfoJsonObject.addProperty(EGS_AD_ID, AdvertisingIdSingleton.adId);

        jsonObject.add(EGS_APP_INFO_KEY, appInfoJsonObject);

        return jsonObject;
    }

    /**
     * @return json
     */
    private static JsonObject getLoginPageTracking(Context context) {

        // The page-view payload has no appinfo object and always sends an empty uid, even when a
        // session exists.
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(EGS_KEY, EGS_EVENT_ACYION_KEY);
        jsonObject.addProperty(EGS_ACTION_KEY, EGS_ACTION_LOGIN_VALUE);
        jsonObject.addProperty(EGS_SITE_KEY, EGS_SITE_VALUE);
        jsonObject.addProperty(EGS_PCID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_DEVICE_ID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_URL_KEY, EGS_URL_VALUE);
        jsonObject.addProperty(EGS_UID_KEY, "");

        return jsonObject;
    }

    /**
     * @return json
     */
    private static JsonObject getLoginClickTracking(Context context, String key) {

        JsonObject jsonObject = new JsonObject();

        // Every click payload has the same shape; only section_id changes, taking the key chosen
        // by getTrackingJsonObject.
        jsonObject.addProperty(EGS_KEY, EGS_EVENT_CLICK_KEY);
        jsonObject.addProperty(EGS_ACTION_KEY, EGS_ACTION_LOGIN_VALUE);
        jsonObject.addProperty(EGS_SECTION_ID_KEY, key);
        jsonObject.addProperty(EGS_SITE_KEY, EGS_SITE_VALUE);
        jsonObject.addProperty(EGS_PCID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_DEVICE_ID_KEY, Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context)));
        jsonObject.addProperty(EGS_UID_KEY, "");

        return jsonObject;
    }

    /**
     * @param type Tracking Type
     * @return json
     */
    private static JsonObject getTrackingJsonObject(Context context, int type, int errNo) {

        // Any exception raised while building a payload, including one from getDeviceUUID, is
        // turned into an empty JsonObject rather than being thrown.
        try {

            // Maps each mode code to a builder. The start-up and page-view codes have their own
            // builders, and the twelve click codes share getLoginClickTracking, each with a
            // different section key.
            switch (type) {
                case EGSConst.APP_START_UP: {
                    return getAppInitTracking(context);
                }

                case EGSConst.APP_PAGING_LOGIN: {
                    Log.e("EGSConst", "회원 로그인 Paging Tracking");
                    return getLoginPageTracking(context);
                }

                case EGSConst.APP_CLICK_LOGIN_NORMAL: {
                    Log.e("EGSConst", "로그인 Click");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_BASIC);
                }

                case EGSConst.APP_CLICK_LOGIN_FACEBOOK: {
                    Log.e("EGSConst", "로그인 Facebook");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_FACEBOOK);
                }

                case EGSConst.APP_CLICK_LOGIN_NAVER: {
                    Log.e("EGSConst", "로그인 Naver");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_NAVER);
                }

                case EGSConst.APP_CLICK_LOGIN_KAKAO: {
                    Log.e("EGSConst", "로그인 KaKao");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_KAKAO);
                }

                case EGSConst.APP_CLICK_LOGIN_PAYCO: {
                    Log.e("EGSConst", "로그인 Payco");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_PAYCO);
                }

                case EGSConst.APP_CLICK_LOGIN_GOOGLE: {
                    Log.e("EGSConst", "로그인 Google");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_GOOGLE);
                }

                case EGSConst.APP_CLICK_SIGN_UP:
                    Log.e("EGSConst", "회원가입");
                    return getLoginClickTracking(context, EGSConst.EGS_MEMBER_JOIN);

                case EGSConst.APP_CLICK_FIND_ID:
                    Log.e("EGSConst", "아이디 찾기");
                    return getLoginClickTracking(context, EGSConst.EGS_FIND_ID);

                case EGSConst.APP_CLICK_FORGOT_PW:
                    Log.e("EGSConst", "비밀번호 찾기");
                    return getLoginClickTracking(context, EGSConst.EGS_FIND_PW);

                case EGSConst.APP_CLICK_LOGIN_OK_NORMAL:
                    Log.e("EGSConst", "일반 로그인 성공");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_SUCCESS_BASIC);

                case EGSConst.APP_CLICK_LOGIN_OK_SNS:
                    Log.e("EGSConst", "SNS 로그인 성공");
                    return getLoginClickTracking(context, EGSConst.EGS_LOGIN_SUCCESS_SNS);

                case EGSConst.APP_CLICK_LOGIN_FAIL:

                    Log.e("EGSConst", "로그인 실패");
                    // errNo is used only in this case; every other mode ignores it.
                    String error = EGS_LOGIN_FAIL + String.valueOf(errNo);
                    return getLoginClickTracking(context, error);
            }

            // An unknown type falls through to an empty object. Its text "{}" is not empty, so
            // getParams still sends it as the json parameter.
            return new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * @param activity context
     */
    public static void sendEGSLogging(final AppCompatActivity activity, final String volleyTag, final int egsTrackingMode, final int loginErrNum) {

        // The endpoint is fixed when the request is created. A successful response is ignored, and
        // a failure only prints its stack trace.
        StringRequest egsStringRequest = new StringRequest(Request.Method.POST, trackingUrl(egsTrackingMode), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            // Volley calls getParams when it encodes the POST body, so the payload reflects the
            // session and ad id at send time rather than at creation. Volley form-encodes the map,
            // so the JSON travels as the value of the json entry, next to the two other entries
            // added here.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                String jsonString = "";

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");

                JsonObject paramObject = getTrackingJsonObject(activity.getApplicationContext(), egsTrackingMode, loginErrNum);

                jsonString = paramObject.toString();

                if (jsonString != null && !jsonString.isEmpty()) {
                    // The value recorded is the character count of the JSON string, placed in the
                    // parameter map like the other entries.
                    params.put("Content-Length", String.valueOf(jsonString.length()));
                    params.put(EGS_JSON, jsonString);
                }

                return params;
            }
        };

        // The request goes to the shared queue tagged with volleyTag, so the caller can cancel
        // pending tracking requests by that tag.
        VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue().add(egsStringRequest.setTag(volleyTag));
    }

    /**
     * Start-up goes to tour.app.info, the login page view goes to tour.action.view, and all twelve
     * click codes go to tour.event.click. Any other mode yields an empty string.
     */
    private static String trackingUrl(int mode) {
        switch (mode) {
            case APP_START_UP:
                return "https://es.stayapp.example/elog/tour.app.info";
            case APP_PAGING_LOGIN:
                return "https://es.stayapp.example/elog/tour.action.view";
            case APP_CLICK_LOGIN_NORMAL:
            case APP_CLICK_LOGIN_FACEBOOK:
            case APP_CLICK_LOGIN_NAVER:
            case APP_CLICK_LOGIN_KAKAO:
            case APP_CLICK_LOGIN_PAYCO:
            case APP_CLICK_LOGIN_GOOGLE:
            case APP_CLICK_SIGN_UP:
            case APP_CLICK_FIND_ID:
            case APP_CLICK_FORGOT_PW:
            case APP_CLICK_LOGIN_OK_NORMAL:
            case APP_CLICK_LOGIN_OK_SNS:
            case APP_CLICK_LOGIN_FAIL:
                return "https://es.stayapp.example/elog/tour.event.click";
            default:
                return "";
        }
    }
}
