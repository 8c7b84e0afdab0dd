/*
 * Runs the launch screen. After a root check and a first-run permission notice, it fetches splash
 * data and then the app popup address, checks the app version, and finally builds and starts the
 * main screen intent before closing itself. Control moves through callbacks: onCreate leads to
 * startInit, which sends the splash request, whose listeners always chain into the popup request.
 * startInit also starts the version check, either at once or when the phone-state permission
 * result arrives, and the version check leads through getAdvertisingId to initIntent. mPopupUrl
 * and isEnablePopup are shared between the Volley popup listener and initIntent, so a popup
 * address reaches the main screen only if that request answered before initIntent ran.
 */
package com.valmefen.app.stay.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.appboy.Appboy;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.valmefen.app.stay.BuildConfig;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.appboy.BrazeManager;
import com.valmefen.app.stay.consts.EGSConst;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.consts.SplashConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.SettingFragment;
import com.valmefen.app.stay.model.AppVersion;
import com.valmefen.app.stay.record.RecordNotificationReceive;
import com.valmefen.app.stay.service.RetrofitService;
import com.valmefen.app.stay.util.AdvertisingIdSingleton;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.PermissionUtil;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Splash;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.VolleySingleton;
import com.valmefen.app.stay.util.retrofit.RetrofitRequest;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.library.ui.config.PermissionConfig;
import com.valmefen.library.ui.dialog.PermissionDialog;
import com.valmefen.library.ui.interfaces.OnPermissionClickListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends AppCompatActivity {
    private static final String LOG_TAG = IntroActivity.class.getName();

    /**
     * Popup page address filled by the popup request listener; it stays empty when that request
     * fails, returns no usable PopupURL, or has not answered by the time initIntent reads it.
     */
    private String mPopupUrl = "";
    /**
     * Cleared by initIntent when the launch carries a valid deep link, a notification extra or a
     * shortcut action, so the main screen then gets no popupUrl extra.
     */
    private boolean isEnablePopup = true;

    /**
     * Waits for AdvertisingIdSingleton to deliver an ad id and then continues to initIntent; the
     * id itself is not used here. If the lookup throws, initIntent runs straight away, so the
     * launch does not stop at this step.
     */
    private void getAdvertisingId() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        try {
            AdvertisingIdSingleton.getInstance(getApplicationContext()).getAdId(new AdvertisingIdSingleton.CallBack() {
                @Override
                public void getAdId(String adId) {
                    initIntent();
                }
            });
        } catch (Exception e) {
            initIntent();
        }
    }

    private void initInfo() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        Call<AppVersion> call = RetrofitRequest.createRetrofitService(RetrofitService.class, UrlConst.API_TRAVEL_CHECK_APP_VERSION + "/", true).checkAppVersion("a", "checkinnow", BuildConfig.VERSION_NAME);
        call.enqueue(new Callback<AppVersion>() {
            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                Logger.e(LOG_TAG, "versions api error : " + t);

                // Without a network the dialog's button closes the app; any other failure,
                // including a bad status or empty body passed on below, lets the launch continue
                // without a version result.
                if (!Utils.isConnected(getBaseContext())) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment(R.string.alert_msg_network_notavailable
                            , android.R.string.ok, (dialogInterface, i) -> finish());
                    alertDialogFragment.show(getSupportFragmentManager(), getClass().getName());
                } else {
                    getAdvertisingId();
                }
            }

            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        AppVersion appVersion = response.body();

                        // Forced update: the dialog is not cancelable, and both buttons close the
                        // app, one opening the store page for this package, the other opening
                        // UrlConst.URL_MAIN in a viewer.
                        if (Utils.isForceUpdated(appVersion)) {
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(
                                    R.string.intro_msg_update_force, R.string.intro_msg_update_force_yes
                                    , (dialogInterface, i) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                finish();
                            }, R.string.intro_msg_update_force_no, (dialogInterface, i) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConst.URL_MAIN)));
                                finish();
                            });
                            alertDialogFragment.setCancelable(false);
                            // The response can arrive after the activity has begun finishing, so
                            // the dialog is only shown while it is still alive.
                            if (!isFinishing()) {
                                alertDialogFragment.show(getSupportFragmentManager(), getClass().getName());
                            }

                        } else if (Utils.isRecommendUpdate(appVersion)) {
                            // Recommended update: accepting opens the store page and closes the
                            // app, declining continues the launch through getAdvertisingId.
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(R.string.intro_msg_update_recommend
                                    , R.string.intro_msg_update_recommend_yes, (dialogInterface, i) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                finish();
                            }, R.string.intro_msg_update_recommend_no, (dialogInterface, i) -> {
                                getAdvertisingId();
                            });
                            alertDialogFragment.setCancelable(false);
                            if (!isFinishing()) {
                                alertDialogFragment.show(getSupportFragmentManager(), getClass().getName());
                            }
                        } else {
                            getAdvertisingId();
                        }

                    } else {
                        // An unsuccessful HTTP status or empty body is routed through onFailure so
                        // it gets the same network check and fallback.
                        onFailure(call, new Exception("response error"));
                    }
                } catch (Exception e) {
                    // Exceptions thrown while reading the version or building a dialog also fall
                    // back to onFailure.
                    onFailure(call, e);
                }
            }
        });
    }

    private void initIntro() {
        // Shows the splash image that the previous start stored; this start's data is stored for the next.
        new Splash(this).onStart(() -> Logger.d(LOG_TAG, "splash closed"));
    }

    /**
     * Builds the main screen intent from how the app was opened, sets the Braze user from the
     * stored session, then starts MainActivity and finishes this activity without a transition
     * animation.
     */
    private void initIntent() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        Intent mainIntent = new Intent(this, MainActivity.class);

        Intent intent = getIntent();
        // When the app is reopened from recents the original launch intent is delivered again;
        // skipping this block keeps an old deep link, notification or shortcut from being
        // replayed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (intent.getData() != null && URLUtil.isValidUrl(intent.getData().getQueryParameter("url"))) {
                isEnablePopup = false;

                // 딥링크 테스트(페이스북)
                if (intent.getData().getEncodedQuery().contains("://") && URLUtil.isValidUrl(intent.getData().getEncodedQuery().replaceFirst("url=", ""))) {
                    mainIntent.putExtra("url", intent.getData().getEncodedQuery().replaceFirst("url=", ""));
                } else {
                    mainIntent.putExtra("url", intent.getData().getQueryParameter("url"));
                }
                // Links opened from a Braze message carry is_braze and get no isDeepLink extra;
                // others get 1 when the data string contains this app's own scheme and 0
                // otherwise.
                if (!intent.getBooleanExtra("is_braze", false)) {
                    if (intent.getData().toString().contains(UrlConst.SCHEME + "://")) {
                        mainIntent.putExtra("isDeepLink", 1);
                    } else {
                        mainIntent.putExtra("isDeepLink", 0);
                    }
                }
            }

            //alarm 에 대한 intent 가 있었다면 popup 이 뜨지 않도록 한다.
            if (intent.hasExtra(RecordNotificationReceive.class.getName())) {
                isEnablePopup = false;
                // The app's badge count drops by one but never below zero: 3 becomes 2, 0 stays 0.
                int cnt = FCMConst.getNotificationCount(this);
                if (0 != cnt) {
                    cnt--;
                }
                //App 자체의 Badge 값 감소
                FCMConst.setNotificationCount(this, cnt);
                //MainActivity에서 Intent extra 값으로 파악할 수 있도록 그대로 설정
                mainIntent.putExtras(intent.getExtras());
            }

            // Any action containing the shortcut prefix turns the popup off, even one that matches
            // none of the four known actions and so adds no url.
            if (intent != null && intent.getAction() != null && intent.getAction().contains("com.valmefen.shortcut")){
                isEnablePopup = false;
                if (intent.getAction().equals("com.valmefen.shortcut.special.price")) {
                    mainIntent.putExtra("url", UrlConst.URL_SHORTCUT_SPECIAL_PRICE);
                } else if (intent.getAction().equals("com.valmefen.shortcut.housing.search")) {
                    mainIntent.putExtra("url", UrlConst.URL_SHORTCUT_HOUSING_SEARCH);
                } else if (intent.getAction().equals("com.valmefen.shortcut.ticket.search")) {
                    mainIntent.putExtra("url", UrlConst.URL_SHORTCUT_TICKET_SEARCH);
                } else if (intent.getAction().equals("com.valmefen.shortcut.event.coupon")){
                    mainIntent.putExtra("url", UrlConst.URL_SHORTCUT_EVENT_COUPON);
                }
            }

            // Runs asynchronously; when the SDK returns deferred link data with a native URL, that
            // URL is opened as a separate browsable VIEW intent, independent of mainIntent.
            AppLinkData.fetchDeferredAppLinkData(
                    getApplicationContext(),
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            //딥링크로 앱이 실행 되었는지를 확인하기 위해 팝업메세지 제어하는 변수에 할당합니다. (페이스북)
                            isEnablePopup = false;
                            try {
                                if (appLinkData != null) {
                                    //딥링크로 입력 받은 정보가 저장됩니다.
                                    Bundle bundle = appLinkData.getArgumentBundle();
                                    if (bundle != null) {
                                        String url = bundle.getString("com.facebook.platform.APPLINK_NATIVE_URL");
                                        Logger.d(LOG_TAG, url);
                                        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
                                        deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        deepLinkIntent.setData(Uri.parse(url));
                                        startActivity(deepLinkIntent);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(LOG_TAG, e.getMessage());
                            }
                        }
                    }
            );
        }

        if (isEnablePopup) {
            // mPopupUrl is forwarded only when no deep link, notification or shortcut turned the
            // popup off and the popup request has already filled it.
            if (!mPopupUrl.isEmpty()) {
                mainIntent.putExtra("popupUrl", mPopupUrl);
            }
        }

        // Sends the app start-up log event before the main screen opens.
        EGSConst.sendEGSLogging(this, LOG_TAG, EGSConst.APP_START_UP, -1);

        // 브레이즈 사용자 설정
        try {
            // When a session row exists, the Braze user is switched to the URL-decoded temp guest
            // number from its cookie and marked housing_and_login Y; a cookie without that number
            // leads to a logout instead. Without a session the current Braze user is marked N.
            // Errors here are printed and do not stop the launch.
            if (SessionDBSingleton.getInstance(getApplicationContext()).getSessionDBQuery().isExist()) {
                String cookie = SessionDBSingleton.getInstance(getApplicationContext()).getSessionDBQuery().select().getCookieVal();
                String tempGuest = Utils.getCookieInTempGuestNumber(cookie);

                if (tempGuest != null) {
                    Appboy.getInstance(this).changeUser(URLDecoder.decode(tempGuest, "UTF-8"));

                    Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute("housing_and_login", "Y");
                } else {
                    Log.e(LOG_TAG, "AppBoy ChangeUser TempGuestNumber Null");
                    SettingFragment.logout(this);
                }
            } else {
                Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute("housing_and_login", "N");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calling finish right after startActivity removes the intro from the back stack, and
        // overridePendingTransition(0, 0) switches off the transition animation.
        startActivity(mainIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void initMemberSessionValidCheckPermission() {
        // The version check runs at once when PermissionUtil.isCheckPermission returns true for
        // READ_PHONE_STATE; otherwise it waits for onRequestPermissionsResult with
        // PERMISSION_PHONE_STATE.
        if (PermissionUtil.isCheckPermission(this, Manifest.permission.READ_PHONE_STATE, PermissionUtil.PERMISSION_PHONE_STATE))
            initInfo();
    }

    private void initNetwork() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        // Only warns: the dialog's OK button closes the app, but startInit carries on with its
        // requests while the dialog is shown.
        if (!Utils.isConnected(getBaseContext())) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment(R.string.alert_msg_network_notavailable,
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            alertDialogFragment.show(getSupportFragmentManager(), IntroActivity.class.getName());
        }
    }

    /**
     * Returns true when Crashlytics' CommonUtils reports a rooted device, after showing a
     * non-cancelable dialog whose only button closes the app; onCreate then skips all further
     * start-up. An exception during the check counts as not rooted.
     */
    private boolean isRooted() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        try {
            boolean isRooted = CommonUtils.isRooted();
            if (isRooted) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder
                        .setTitle(R.string.alert_title)
                        .setMessage(getString(R.string.intro_msg_is_rooted))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void loadAppPopup() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        // Called from both splash listeners, so the popup request is always sent after the splash
        // request settles.
        reqImageWithPopupUrl(UrlConst.API_MOBILE_GET_APP_POPUP);
    }

    private void loadSplash() {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        requestImageWithUrl(UrlConst.API_MOBILE_GET_SPLASH);
    }

    /**
     * Reads PopupURL from the first element of the returned array. An empty array or a missing key
     * throws JSONException, which is caught, leaving mPopupUrl unchanged.
     */
    private void reqImageWithPopupUrl(String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray arrayPopupData) {
                if (arrayPopupData != null) {
                    Logger.i(LOG_TAG, arrayPopupData.toString());

                    try {
                        JSONObject objPopupItem = arrayPopupData.getJSONObject(0);
                        if (objPopupItem != null) {
                            String sPopupUrl = objPopupItem.getString("PopupURL");
                            if (sPopupUrl != null && !sPopupUrl.isEmpty()) {
                                // A value containing neither the isSecure(false) nor the
                                // isSecure(true) form of the host is treated as a path: /popup/a
                                // becomes isSecure(true) + host + /popup/a. A value containing
                                // either form is kept as it is.
                                if (!sPopupUrl.contains(HostConst.isSecure(false) + HostConst.getHost())) {
                                    mPopupUrl = HostConst.isSecure(true) + HostConst.getHost() + sPopupUrl;
                                    if(sPopupUrl.contains(HostConst.isSecure(true) + HostConst.getHost())) {
                                        mPopupUrl = sPopupUrl;
                                    }
                                } else {
                                    mPopupUrl = sPopupUrl;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Platform-Type", "application/android");
                params.put("openapikey", "YOUR_OPENAPI_KEY");

                return params;
            }
        };

        // Both requests go into the shared Volley queue tagged with LOG_TAG, so
        // RequestQueue.cancelAll(LOG_TAG) can cancel them together.
        VolleySingleton.getInstance(getBaseContext()).getRequestQueue().add(jsonArrayRequest).setTag(LOG_TAG);
    }

    /**
     * Fetches the splash data object and saves its raw JSON text through SplashConst; success and
     * failure both continue to the popup request.
     */
    private void requestImageWithUrl(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject objSplashData) {
                Logger.i(LOG_TAG, objSplashData.toString());

                SplashConst.setSplashData(getApplicationContext(), objSplashData.toString());
                loadAppPopup();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();

                loadAppPopup();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Platform-Type", "application/android");
                params.put("openapikey", "YOUR_OPENAPI_KEY");

                return params;
            }
        };

        VolleySingleton.getInstance(getBaseContext()).getRequestQueue().add(jsonObjectRequest).setTag(LOG_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Braze in-app messages wait until the intro is over.
        BrazeManager.setAppboyInAppMessageIntro(true);

        // A rooted device stops here, leaving only the blocking dialog. The first-run notice keeps
        // appearing until its button has once been pressed, which stores the EmitFirst flag; after
        // that startInit runs directly.
        if (!isRooted()) {
            initIntro();

            if (Property.getValue(this, "PermissionNoti",
                    "EmitFirst", false)) {
                startInit();
            } else {
                setPermissionDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for the phone-state request code continues to the version check, whether or
        // not the permission was granted.
        if (requestCode == PermissionUtil.PERMISSION_PHONE_STATE)
            initInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in onCreate so Braze in-app messages can show once the intro is
        // gone.
        BrazeManager.setAppboyInAppMessageIntro(false);
        super.onDestroy();
    }

    /**
     * Lists the call, media, camera and location permissions in the first-run notice; pressing its
     * button stores the EmitFirst flag and continues with startInit.
     */
    private void setPermissionDialog() {
        PermissionDialog permissionDialog =
                new PermissionDialog(this, getString(R.string.app_name));

        ArrayList<PermissionConfig> permissionConfigs = new ArrayList<>();
        permissionConfigs.add(PermissionConfig.CALL);
        permissionConfigs.add(PermissionConfig.MEDIA);
        permissionConfigs.add(PermissionConfig.CAMERA);
        permissionConfigs.add(PermissionConfig.LOCATION);

        permissionDialog.setItems(permissionConfigs, true);
        permissionDialog.setOnPermissionClickListener(new OnPermissionClickListener() {
            @Override
            public void onClick() {
                Property.setValue(IntroActivity.this, "PermissionNoti",
                        "EmitFirst", true);
                startInit();
            }
        });
        permissionDialog.show();
    }

    private void startInit(){
        // The network warning comes first; the splash/popup chain and the version check then run
        // asynchronously, and a non-member cookie is created when no session is stored.
        initNetwork();
        loadSplash();
        initMemberSessionValidCheckPermission();
        if(getApplicationContext() != null && !SessionDBSingleton.getInstance(getApplicationContext()).getSessionDBQuery().isExist()){
            Utils.setNonmemberCookie(getApplicationContext());
        }
    }
}
