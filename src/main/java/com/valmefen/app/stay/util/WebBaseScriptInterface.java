/*
 * Exposes @JavascriptInterface methods through which script in a WebView asks the native app to
 * act: log ad and analytics events, report the advertising ID, fetch the device location, share,
 * log out, open or close in-app pages, and hand URLs to browsers or map apps. Most methods take a
 * URL string, and many read their arguments from its query parameters, so an absent parameter
 * comes back as null. Bridge calls arrive on a WebView background thread, so view, fragment and
 * WebView work is moved to the main thread with runOnUiThread, webView.post or an Rx main-thread
 * observer. Results go back to the page by loading javascript: URLs into the WebView. Every method
 * shares the host activity, the BaseInterface used for navigation, and the WebView this bridge
 * serves.
 */
package com.valmefen.app.stay.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appboy.Appboy;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.BaseActivity;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.WebFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.interfaces.CurrentLocationCallback;
import com.valmefen.app.stay.record.RecordWeb;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.app.stay.widget.SubWebActivity;
import com.valmefen.library.openid.OpenIdManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBaseScriptInterface {
    private static final String LOG_TAG = WebBaseScriptInterface.class.getName();

    /**
     * Host activity, used as the Context for toasts, dialogs, loggers and starting activities;
     * several methods also test its concrete type (MainActivity, BaseActivity, SubWebActivity) to
     * choose what to do.
     */
    protected AppCompatActivity activity;
    /**
     * Navigation callbacks into the host: adding and removing fragments, opening URLs in-app or in
     * a browser, and supplying the Google API client that location updates are removed from.
     */
    protected BaseInterface baseInterface;
    /**
     * WebView that receives results, such as the ad-ID payload and the location callback, as
     * javascript: URLs; loadUrl on it must run on the main thread.
     */
    protected WebView webView;
    /**
     * True when this bridge serves a secondary web screen; appLogout then brings MainActivity
     * forward and resets the flag to false.
     */
    protected boolean isSubWebView = false;

    public WebBaseScriptInterface(AppCompatActivity activity, BaseInterface baseInterface, WebView webView) {
        this.activity = activity;
        this.baseInterface = baseInterface;
        this.webView = webView;
    }

    /**
     * Variant for secondary web screens; the three-argument constructor leaves isSubWebView false.
     */
    public WebBaseScriptInterface(AppCompatActivity activity, BaseInterface baseInterface, WebView webView, boolean isSubWebView) {
        this.activity = activity;
        this.baseInterface = baseInterface;
        this.webView = webView;
        this.isSubWebView = isSubWebView;
    }

    @JavascriptInterface
    public void appAdbrixActivity(String url) {
    }

    @JavascriptInterface
    public void appAdbrixTransaction(String url) {
    }

    @JavascriptInterface
    public void appFbLogEvent(String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);

        AppEventsLogger logger = AppEventsLogger.newLogger(this.activity);

        // Only three event names are forwarded to the Facebook logger, each with its own fixed
        // parameter set; any other name is ignored. A missing 'event' makes the String switch
        // throw a NullPointerException, and a missing or non-numeric 'value' on a purchase fails
        // Double.parseDouble; both reach the catch, which shows the malformed-URL toast. Optional
        // parameters that are absent are stored in the bundle as null strings.
        try {
            Uri requestUri = Uri.parse(url);
            String eventName = requestUri.getQueryParameter("event");

            switch(eventName) {
                case "fb_mobile_purchase":
                    Bundle purchasedBundle = new Bundle();
                    String fb_num_items = requestUri.getQueryParameter("fb_num_items");
                    String fb_content_id = requestUri.getQueryParameter("fb_content_id");
                    String fb_content_type = requestUri.getQueryParameter("fb_content_type");
                    String fb_currency = requestUri.getQueryParameter("fb_currency");

                    purchasedBundle.putString("fb_num_items", fb_num_items);
                    purchasedBundle.putString("fb_content_id", fb_content_id);
                    purchasedBundle.putString("fb_content_type", fb_content_type);
                    purchasedBundle.putString("fb_currency", fb_currency);

                    // Purchase is the only event logged with a value to sum: value=12000 is logged
                    // as 12000.0 together with the four bundle fields.
                    logger.logEvent(eventName, Double.parseDouble(requestUri.getQueryParameter("value")), purchasedBundle);

                    break;

                case "fb_mobile_content_view":
                    Bundle viewBundle = new Bundle();

                    viewBundle.putString("fb_content_id", requestUri.getQueryParameter("fb_content_id"));
                    viewBundle.putString("fb_content_type", requestUri.getQueryParameter("fb_content_type"));
                    viewBundle.putString("fb_currency", requestUri.getQueryParameter("fb_currency"));

                    logger.logEvent(eventName, viewBundle);

                    break;

                case "fb_mobile_search":
                    Bundle searchBundle = new Bundle();

                    searchBundle.putString("fb_content_type", requestUri.getQueryParameter("fb_content_type"));
                    searchBundle.putString("fb_search_string", requestUri.getQueryParameter("fb_search_string"));
                    searchBundle.putString("fb_success", requestUri.getQueryParameter("fb_success"));

                    logger.logEvent(eventName, searchBundle);

                    break;

                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this.activity.getBaseContext(), activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 요청 URL의 형식은 [index.html이 있는 위치]/appFbCustomAudiencePixel?type=[1 또는 2]&productCode=[productCode]&purchase=[purchase]입니다.
     * <type> : 1 은 상세페이지 조회시 사용하고, 2 는 예약하기 버튼 클릭시에 사용하면 됩니다.
     * <productCode> : 상세페이지의 상품코드나 예약하기 버튼 클릭시 Data Layer 의 상품코드를 적어주세요. 여러개면 , 로 구분해서 적어주시면 됩니다.
     * <purchase> : 결제금액을 적어주세요. type=1일때는 필요없습니다.
     */
    @JavascriptInterface
    public void appFbCustomAudiencePixel(String url) {
        // A missing productCode or type throws a NullPointerException inside the try; the catch
        // only writes the generic error to the log, so the page gets no feedback.
        try {
            Uri uri = Uri.parse(url);
            String type = uri.getQueryParameter("type");
            String productCode = uri.getQueryParameter("productCode");
            ArrayList<String> idArray = new ArrayList<>();

            // String.split drops trailing empty pieces, so 'A1,B2,' yields two ids, while 'A1,,B2'
            // keeps an empty id in the middle.
            if(productCode.contains(",")) {
                String codeSpllitArray[] = productCode.split(",");
                for (int i = 0; i < codeSpllitArray.length; i++) {
                    idArray.add(codeSpllitArray[i]);
                }
            } else {
                idArray.add(productCode);
            }

            // Joins the ids as quoted, comma-separated entries: productCode 'A1,B2' gives ids
            // "A1","B2" and fb_content_id ["A1","B2"].
            int arraySize = idArray.size();
            String ids = "";
            int i;
            for (i = 0; i < arraySize; i++) {
                if (i != 0) {
                    ids += ",";
                }
                ids += "\"" + idArray.get(i) + "\"";
            }

            Bundle logBundle = new Bundle();

            logBundle.putString("fb_currency", "KRW");
            logBundle.putString("fb_content_type", "product");
            logBundle.putString("fb_content_id", "[" + ids + "]");

            AppEventsLogger logger = AppEventsLogger.newLogger(this.activity);

            // Type 1 logs a content view with a fixed value of 1000; type 2 logs a purchase whose
            // 'purchase' parameter must parse as an int, so '15000' works while '15000.5' throws
            // and is caught; any other type logs nothing.
            if(type.equals("1"))
                logger.logEvent("fb_mobile_content_view", 1000, logBundle);
            else if(type.equals("2"))
                logger.logEvent("fb_mobile_purchase", Integer.parseInt(uri.getQueryParameter("purchase")), logBundle);
        } catch (Exception e) {
            Logger.e(LOG_TAG, this.activity.getString(R.string.alert_msg_exception_error));
        }
    }

    @JavascriptInterface
    public void appGetNewInstallUserAdId() {
        // Only a user with a stored session gets the advertising ID; otherwise the login screen is
        // pushed instead and the page receives nothing.
        SessionDBSingleton sessionDBSingleton = SessionDBSingleton.getInstance(this.activity);

        if(sessionDBSingleton.getSessionDBQuery().isExist()) {
            // The advertising-ID lookup blocks, so it runs on the io scheduler and its result is
            // observed on the main thread, where the WebView may be touched; errors escaping the
            // chain are recorded to Crashlytics.
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() {
                    try {
                        return AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }

                    // Each lookup failure collapses into an empty string, which the subscriber
                    // answers with an error toast instead of a call into the page.
                    return "";
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((String adId) -> {
                if(adId == null || adId.length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.alert_msg_exception_error), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject userInfo = new JSONObject();

                        userInfo.put("adid", adId);
                        userInfo.put("os", "a");
                        userInfo.put("isAdveertisingTrackingEnabled", true);
                        userInfo.put("appName", "exampletourapp");

                        // Hands the data back by calling the page function GetBackUserInfoFromApp
                        // with the JSON object as a literal argument, e.g.
                        // GetBackUserInfoFromApp({"adid":"…","os":"a",…}).
                        webView.loadUrl("javascript:GetBackUserInfoFromApp(" + userInfo.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, throwable ->  FirebaseCrashlytics.getInstance().recordException(throwable));
        } else {
            // Fragment transactions must run on the main thread, not on the bridge thread this
            // method is called on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseInterface.addFragment(new LoginFragment(), new int[] {
                            R.animator.slide_in_right,
                            R.animator.slide_out_left,
                            R.animator.slide_in_left,
                            R.animator.slide_out_right
                    });
                }
            });
        }
    }

    @JavascriptInterface
    public void appExternalLink(String url) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);

        // The target is the 'url' query parameter, not the bridge URL itself. URLUtil.isValidUrl
        // rejects null, empty, and strings whose scheme it does not recognize (such as http,
        // https, file or content), which get the malformed-URL toast instead of an Intent.
        Uri uri = Uri.parse(url);
        String redirectUrl = uri.getQueryParameter("url");

        if(URLUtil.isValidUrl(redirectUrl)){
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void appGATrackingCode(String url) {
        // Dispatches on 'type' to send one Google Analytics hit: an ecommerce transaction, an
        // ecommerce item, or a screen view. Numeric fields go through Double.valueOf or
        // Long.valueOf, so a missing or non-numeric revenue, shipping, price or quantity throws
        // and the hit is dropped in the catch. A missing type is dropped the same way, and an
        // unknown type sends nothing.
        try {
            Uri requestUri = Uri.parse(url);
            String requestType = requestUri.getQueryParameter("type");
            Tracker tracker = null;

            if(requestType.equals("transaction")) {
                String id = requestUri.getQueryParameter("id");
                String affiliation = requestUri.getQueryParameter("affiliation");
                String revenue = requestUri.getQueryParameter("revenue");
                String shipping = requestUri.getQueryParameter("shipping");

                HitBuilders.HitBuilder transactionBuilder = new HitBuilders.TransactionBuilder()
                        .setTransactionId(id)
                        .setAffiliation(affiliation)
                        .setRevenue(Double.valueOf(revenue))
                        .setShipping(Double.valueOf(shipping))
                        .setCurrencyCode("KRW");

                tracker = ((AnalyticsApplication) this.activity.getApplication()).getDefaultTracker();
                // The screen name is the web category string followed by the full bridge URL,
                // query included, e.g. '<category> - <bridge url>'.
                tracker.setScreenName(String.format("%s - %s", this.activity.getString(R.string.ga_screen_name_category_web), url));
                tracker.send(transactionBuilder.build());
            } else if(requestType.equals("item")) {
                String id = requestUri.getQueryParameter("id");
                String name = requestUri.getQueryParameter("name");
                String sku = requestUri.getQueryParameter("sku");
                String category = requestUri.getQueryParameter("category");
                String price = requestUri.getQueryParameter("price");
                String quantity = requestUri.getQueryParameter("quantity");

                HitBuilders.HitBuilder transactionBuilder = new HitBuilders.ItemBuilder()
                        .setTransactionId(id)
                        .setName(name)
                        .setSku(sku)
                        .setCategory(category)
                        .setPrice(Double.valueOf(price))
                        .setQuantity(Long.valueOf(quantity))
                        .setCurrencyCode("KRW");

                tracker = ((AnalyticsApplication) this.activity.getApplication()).getDefaultTracker();
                tracker.setScreenName(String.format("%s - %s", this.activity.getString(R.string.ga_screen_name_category_web), url));
                tracker.send(transactionBuilder.build());
            } else if(requestType.equals("url")) {
                // For a screen view the page names the tracked address in 'url'; when it is
                // missing, String.format prints null, giving the screen name '<category> - null'.
                String urlValue = requestUri.getQueryParameter("url");

                HitBuilders.HitBuilder transactionBuilder = new HitBuilders.ScreenViewBuilder();
                tracker = ((AnalyticsApplication) this.activity.getApplication()).getDefaultTracker();
                tracker.setScreenName(String.format("%s - %s", this.activity.getString(R.string.ga_screen_name_category_web), urlValue));
                tracker.send(transactionBuilder.build());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void appLocation(String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);

        try {
            // The location progress dialog is shown first. Later steps dismiss it when permission
            // is denied, a fix arrives, the user refuses the consent prompt, location is switched
            // off, or parsing fails.
            LocationSingleton.getInstance(activity, baseInterface).showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Uri requestUrl = Uri.parse(url);
            // 'callback' names the page function that receives the coordinates; it may be a dotted
            // path, resolved from window in setCurrentLocation.
            String callbackName = requestUrl.getQueryParameter("callback");

            // Android OS 6.0 이상
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With runtime permissions the stored status is forced to true so that
                // setCurrentLocation proceeds; the permission outcome then decides whether a
                // location is fetched.
                Property.setValue(this.activity, "location", "status", true);

                if(this.activity instanceof BaseActivity) {
                    ((BaseActivity) this.activity).setCurrentLocationCallback(new CurrentLocationCallback() {
                        @Override
                        public void setCurrentLocationCallback(boolean isLocationPermission) {
                            if(isLocationPermission) {
                                setCurrentLocation(callbackName);
                            } else {
                                LocationSingleton.getInstance(activity, baseInterface).dismissDialog();
                            }
                        }
                    });

                    // When the permission is already granted, the location is fetched at once;
                    // otherwise the callback above handles the outcome.
                    if(PermissionUtil.isCheckLocationPermission(activity, PermissionUtil.PERMISSION_LOCATION)) {
                        setCurrentLocation(callbackName);
                    }
                }
            }
            // Android OS 6.0 미만
            else {
                // Before runtime permissions the app keeps its own consent in preferences. 'ask'
                // defaults to true, so the first call shows a yes/no prompt. Yes stores ask=false
                // and status=true, then fetches; No keeps ask=true and stores status=false, so the
                // prompt appears again on the next call.
                if(Property.getValue(this.activity, "location", "ask", true)) {
                    new AlertDialogFragment(String.format(activity.getString(R.string.location_msg_ask), activity.getString(R.string.app_name)), R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Property.setValue(activity, "location", "ask", false);
                            Property.setValue(activity, "location", "status", true);

                            setCurrentLocation(callbackName);
                        }
                    }, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Property.setValue(activity, "location", "ask", true);
                            Property.setValue(activity, "location", "status", false);
                        }
                    }).show(activity.getSupportFragmentManager(), this.getClass().getName());

                    // The progress dialog is closed once the consent prompt is requested, so the
                    // two dialogs do not stack while the user decides.
                    LocationSingleton.getInstance(activity, null).dismissDialog();
                } else {
                    // ask=false is stored only after an earlier Yes, so the prompt is skipped;
                    // setCurrentLocation still checks the stored status.
                    setCurrentLocation(callbackName);
                }
            }
        }
        catch(Exception e) {
            Logger.e(LOG_TAG, e.toString());
            Toast.makeText(this.activity.getBaseContext(), this.activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show();

            LocationSingleton.getInstance(activity, baseInterface).dismissDialog();
        }
    }

    /**
     * Fetches one location fix and passes it to the page's callback function. If the stored
     * 'location'/'status' flag (default true) is false, it shows the disagree toast and closes the
     * progress dialog.
     */
    private void setCurrentLocation(String callbackName) {
        if(Property.getValue(this.activity, "location", "status", true)) {
            final String callback = callbackName;
            Toast.makeText(activity, activity.getString(R.string.location_msg_update), Toast.LENGTH_SHORT).show();
            final LocationSingleton locationSingleton = LocationSingleton.getInstance(activity, baseInterface);
            // The listener acts on the first fix only: it cancels the pending expiry event and
            // unregisters itself from the fused provider before reporting, so later fixes never
            // reach the page.
            locationSingleton.activateLocationService(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationSingleton.getInstance(activity, baseInterface).removeExpireDurationEvent();
                    LocationServices.FusedLocationApi.removeLocationUpdates(baseInterface.getGoogleApiClient(), this);

                    Logger.i(LOG_TAG, "=> Provider : " + location.getProvider());
                    Logger.i(LOG_TAG, "=> Latitude : " + location.getLatitude());
                    Logger.i(LOG_TAG, "=> Longtitude : " + location.getLongitude());
                    Logger.i(LOG_TAG, "=> Accuracy : " + location.getAccuracy());

                    // loadUrl and dismissing the dialog are main-thread work, so they are posted
                    // with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The script walks a dotted name from window and calls the function
                            // only if every step exists: callback 'app.geo.done' resolves
                            // window.app.geo and calls done(lng, lat). Longitude comes first, so a
                            // fix at latitude 37.5 and longitude 127.0 calls done(127.0, 37.5).
                            // JSONObject.quote makes the name an escaped JavaScript string
                            // literal, so a quote or backslash in it is escaped rather than
                            // closing the literal.
                            webView.loadUrl("javascript:(function(n,x,y){var o=window,p=n.split('.'),i;for(i=0;i<p.length-1&&o;i++){o=o[p[i]];}if(o&&typeof o[p[i]]==='function'){o[p[i]](x,y);}})("
                                    + JSONObject.quote(callback) + ", " + location.getLongitude() + ", " + location.getLatitude() + ");");

                            LocationSingleton.getInstance(activity, baseInterface).dismissDialog();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.location_msg_disagree), Toast.LENGTH_SHORT).show();

            LocationSingleton.getInstance(activity, null).dismissDialog();
        }
    }

    @JavascriptInterface
    public void appLogout() {
        // Clears the signed-in state in steps: token logout, the user attribute
        // 'housing_and_login' set to 'N', the stored session deleted, all cookies removed, then
        // the non-member cookie written.
        OpenIdManager.interparkTokenLogout(this.activity, null);
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        Appboy.getInstance(this.activity).getCurrentUser().setCustomUserAttribute("housing_and_login", "N");
        SessionDBSingleton.getInstance(this.activity).getSessionDBQuery().delete();
        CookieManager.getInstance().removeAllCookie();
        Utils.setNonmemberCookie(this.activity);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading the main URL is WebView work, so it is posted to the main thread.
                webView.loadUrl(UrlConst.URL_MAIN);
            }
        });

        // From a secondary web screen, MainActivity is brought forward with CLEAR_TOP, which
        // finishes activities above an existing MainActivity instance, and 'appGoMain' is passed
        // in the Intent. The flag is then cleared so that a repeated call does not launch it
        // again.
        if(isSubWebView) {
            Intent intent = new Intent(this.activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("appGoMain", true);
            activity.startActivity(intent);
            isSubWebView = false;
        }
    }

    @JavascriptInterface
    public void appShare(String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);
        // Each share helper receives the whole bridge URL and reads its own parameters from it.
        // The checks are separate ifs, but the type values are distinct, so at most one branch
        // runs; 'sms' and 'mail' use the same helper.
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        Logger.i(LOG_TAG, "type - " + type);
        if(type.equals("kakaotalk")) {
            // 카카오톡 주소 링크 보내기
            ShareManager.shareKakaoLinkFeedForm(this.activity, url);
        }
        if(type.equals("facebook")) {
            // 페이스북 주소 링크 보내기 기능
            ShareManager.shareFacebook(this.activity, url);
        }
        if(type.equals("twitter")) {
            // 트위터 주소 링크 보내기 기능
            ShareManager.shareTwitter(this.activity, url);
        }
        if(type.equals("sms") || type.equals("mail")) {
            // 이메일 / 문자메시지 text 보내기 기능
            ShareManager.shareEmailOrSms(this.activity, url);
        }
        if(type.equals("clipboard")) {
            // For the clipboard, 'msg' becomes the clip's label and 'url' the copied text, so only
            // the URL is pasted.
            String msg = uri.getQueryParameter("msg");
            String clipboardUrl = uri.getQueryParameter("url");

            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(msg, clipboardUrl);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(activity, activity.getString(R.string.sns_msg_copyed), Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void appWindowClose() {
        // Removing a fragment is a fragment transaction, which must run on the main thread rather
        // than on the bridge thread.
        if(this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseInterface.removeFragment(null);
                }
            });
        }
    }

    @JavascriptInterface
    public void appWindowOpen(String url) {
        if(this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the address in the 'url' query parameter as a new WebFragment, carried
                    // in a RecordWeb through the arguments bundle; a missing 'url' is stored as a
                    // null link.
                    Uri uri = Uri.parse(url);

                    WebFragment webFragment = new WebFragment();
                    Bundle bundle = new Bundle();
                    RecordWeb recordWeb = new RecordWeb();

                    recordWeb.setLinkUrl(uri.getQueryParameter("url"));
                    bundle.putSerializable(RecordWeb.class.getName(), recordWeb);

                    webFragment.setArguments(bundle);
                    // These slide animations run vertically, unlike the horizontal ones used to
                    // push the login screen.
                    baseInterface.addFragment(webFragment, new int[] {
                            R.animator.slide_in_bottom,
                            R.animator.slide_out_top,
                            R.animator.slide_in_top,
                            R.animator.slide_out_bottom
                    });
                }
            });
        }
    }

    @JavascriptInterface
    public void onepayConfirm(String url) {
        // Reports 'result=success' to the page function onRegisterPayment in the MainActivity
        // WebView, which may differ from this bridge's webView. For any other host activity, or a
        // null WebView, nothing is sent.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if(activity instanceof MainActivity) {
                        WebView webView = ((MainActivity) activity).getWebView();

                        if (webView != null)
                            webView.loadUrl("javascript:onRegisterPayment('result=success')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(activity, activity.getString(R.string.alert_msg_exception_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void imageUploadTrigger() {
        // Delegates to whichever of the two host activity types is running; any other host ignores
        // the call.
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).imageUploadTrigger();
        }else if(activity instanceof SubWebActivity){
            ((SubWebActivity) activity).imageUploadTrigger();
        }
    }

    @JavascriptInterface
    public void openWebBrowser(String url, int intentFlag) {
        try {
            // The host is read from the decoded URL, the one the main page opens.
            if (0 != intentFlag || false == HostConst.isOurHost(Uri.decode(url))) {
                baseInterface.openWebViewBrowser(url, intentFlag);
            } else {
                // openUrl runs as a task posted to the WebView, which executes on the main thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            baseInterface.openUrl(URLDecoder.decode(url, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 지도 출력
     * @param url 주요 파라미터
     *      <li>provider: 지도 제공자(구글, 네이버, 다음)
     *      <li>title: 지도의 제목
     *      <li>lat: 위도
     *      <li>lng: 경도
     */
    @JavascriptInterface
    public void appMap(String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);
        Uri uri = Uri.parse(url);
        String provider = uri.getQueryParameter("provider");

        String type	= uri.getQueryParameter("type");
        String title	= uri.getQueryParameter("title");
        String lat		= uri.getQueryParameter("lat");
        String lng		= uri.getQueryParameter("lng");

        // A null provider becomes an empty string, because switching on a null String throws a
        // NullPointerException; it then takes the default branch.
        switch (provider != null ? provider : "") {
            // 알 수 없는 제공자는 geo: 지도로 처리
            case "google":
            default: {

                // Builds a geo URI labelled with the title: lat 37.5, lng 127.0 and title 'Inn'
                // give 'geo:37.5,127.0?q=37.5,127.0(<encoded Inn>)'. Missing coordinates appear in
                // the text as 'null'.
                try {
                    String latLng	= lat +","+ lng;
                    String latLngT	= latLng +"("+ Utils.getStringEncodeURIComponent(title) +")";
                    String mapUrl		= "geo:" +latLng +"?q="+ latLngT;
                    Utils.sendOtherApp(activity, mapUrl);
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case "naver": {

                try {
                    // Only the title is encoded for the URI query; lat and lng are inserted as
                    // received.
                    String mapUrl	= "navermaps://?menu=location&lat="+ lat +"&lng="+ lng +"&title="+ Utils.getStringEncodeURIComponent(title);
                    Utils.sendOtherApp(activity, mapUrl);
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case "daum": {
                // This scheme receives only the coordinates; the title is not passed.
                String latLng	= lat +","+ lng;
                String mapUrl		= "daummaps://look?p="+ latLng;
                Utils.sendOtherApp(activity, mapUrl);
                break;
            }
        }
    }
}
