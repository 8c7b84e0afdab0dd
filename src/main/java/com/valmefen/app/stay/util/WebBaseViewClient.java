package com.valmefen.app.stay.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.appboy.BrazeManager;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.WebFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordWeb;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBaseViewClient extends WebViewClient {

    private static final String LOG_TAG = WebBaseViewClient.class.getName();
    protected ProgressBar progressBar;
    protected AppCompatActivity activity;
    protected BaseInterface baseInterface;

    /**
     * Without a progress bar the field stays null, and both page callbacks skip the visibility
     * changes.
     */
    public WebBaseViewClient(AppCompatActivity activity, BaseInterface baseInterface) {
        this.activity = activity;
        this.baseInterface = baseInterface;
    }

    public WebBaseViewClient(AppCompatActivity activity, BaseInterface baseInterface, ProgressBar progressBar) {
        this.activity = activity;
        this.baseInterface = baseInterface;
        this.progressBar = progressBar;
    }

    /**
     * The WebView sends the resend message, so a repeated POST goes out again without asking the
     * user.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // 폼 재전송 요청 시 항상 재전송
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);


        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        //히스토리 삭제
        if (url.contains(UrlConst.URL_MAIN)) {
            // Query strings are not path segments, so only the path depth is compared. With a
            // one-segment main path, ".../main?tab=1" clears history but ".../main/detail" does
            // not.
            int segmentSize = Uri.parse(url).getPathSegments().size();
            //쿼리스트링을 제외한 url
            if (segmentSize == Uri.parse(UrlConst.URL_MAIN).getPathSegments().size())
                view.clearHistory();
        }

        // Writes the in-memory cookies to persistent storage after every finished page.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);

        // Any exception from the progress bar or BrazeManager is printed and swallowed so the page
        // load goes on.
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Braze 인앱메시지를 띄우기 위해 WebView 설정
            BrazeManager.setAppboyInAppMesssageWebView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        try {
            // The dialog needs a live activity; when it is null or finishing, the handler is
            // neither cancelled nor allowed to proceed here.
            if (activity != null && !activity.isFinishing()) {
                StringBuilder message = new StringBuilder();

                // A null error skips the specific reason, leaving only the closing sentence. For
                // SSL_EXPIRED the text is the expiry line followed by "안전하지 않은 연결이므로 페이지를 열 수
                // 없습니다."
                if (error != null) {
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                            break;

                        case SslError.SSL_EXPIRED:
                            message.append("이 사이트의 보안 인증서가 만료되었습니다.\n");
                            break;

                        case SslError.SSL_IDMISMATCH:
                            message.append("이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n");
                            break;

                        case SslError.SSL_NOTYETVALID:
                            message.append("이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n");
                            break;

                        default:
                            message.append("보안 인증서에 오류가 있습니다.\n");
                            break;
                    }
                }

                message.append("안전하지 않은 연결이므로 페이지를 열 수 없습니다.");

                // Both buttons cancel the load, and setCancelable(false) makes the user tap one of
                // them to dismiss the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("알림")
                        .setMessage(message.toString())
                        .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();

                            }
                        })
                        .setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .setCancelable(false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Logger.i(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " : " + url);

        String headerApp = "stayapp://";
        String headerHttps = HostConst.isSecure(true);
        String headerHttp = HostConst.isSecure(false);
        String headerJS = "javascript:";
        String headerChromeExtension = "chrome-extension://";

        if (!(url.startsWith(headerApp) || url.startsWith(headerHttp) || url.startsWith(headerHttps)
                || url.startsWith(headerJS) || url.startsWith(headerChromeExtension))) {
            Utils.sendOtherApp(view.getContext(), url);
            return true;
        }


        if (url.startsWith(headerApp)) {

            String scapeheaderLogin = headerApp + "login";
            if (url.startsWith(scapeheaderLogin))  // 로그인
            {
                // With a stored session, the cookie is handed to the page. Otherwise LoginFragment
                // is added with the four slide animations.
                if (SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().isExist()) {
                    authWithSessionCookie(view);
                } else {
                    //로그인 화면 표시
                    baseInterface.addFragment(new LoginFragment().with(view),
                            new int[]{R.animator.slide_in_bottom,
                                    R.animator.slide_out_top,
                                    R.animator.slide_in_top,
                                    R.animator.slide_out_bottom});
                }

            }

            //새 창 열기 URL
            String scapeheaderWindowOpen = headerApp + "window.open";
            // The target comes from the "url" query parameter and reaches WebFragment inside a
            // RecordWeb stored under RecordWeb's class name. A missing parameter leaves linkUrl
            // null.
            if (url.startsWith(scapeheaderWindowOpen)) {

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Uri uri = Uri.parse(url);
                            String linkUrl = uri.getQueryParameter("url");

                            WebFragment mWebFragment = new WebFragment();

                            Bundle bundle = new Bundle();
                            RecordWeb record = new RecordWeb();
                            record.setLinkUrl(linkUrl);
                            bundle.putSerializable(RecordWeb.class.getName(), record);
                            mWebFragment.setArguments(bundle);
                            baseInterface.addFragment(mWebFragment,
                                    new int[]{R.animator.slide_in_bottom,
                                            R.animator.slide_out_top,
                                            R.animator.slide_in_top,
                                            R.animator.slide_out_bottom});
                        }
                    });
                }
            }

            //창 닫기 URL
            String scapeheaderWindowClose = headerApp + "window.close";
            if (url.startsWith(scapeheaderWindowClose)) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseInterface.removeFragment(null);
                        }
                    });
                }
            }

            // Braze 로그 쌓기
            String brazeUrl = headerApp + "braze";
            if (url.startsWith(brazeUrl))
            {
                // callback: 호출할 JS 함수, name: 로그 이벤트명
                // callback 함수의 반환값(json string)을 이벤트 속성으로 사용
                Uri uri = Uri.parse(url);
                final String callback = uri.getQueryParameter("callback");
                final String propertyName = uri.getQueryParameter("name");

                if (!TextUtils.isEmpty(propertyName) && !TextUtils.isEmpty(callback)) {
                    // evaluateJavascript returns the function's result JSON-encoded. An object
                    // comes back as object text and becomes event properties. A plain string
                    // (quoted) or undefined ("null") makes JSONObject throw, and the catch then
                    // logs the event without properties.
                    view.evaluateJavascript(callback + "();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            try {
                                Logger.d(LOG_TAG, "onReceiveValue: " + s);
                                if (!TextUtils.isEmpty(s)) {
                                    JSONObject jsonObject = new JSONObject(s);
                                    AppboyProperties pro = new AppboyProperties(jsonObject);
                                    Appboy.getInstance(activity).logCustomEvent(propertyName, pro);
                                    // 즉시 insert 요청
                                    Appboy.getInstance(activity).requestImmediateDataFlush();

                                } else {
                                    Appboy.getInstance(activity).logCustomEvent(propertyName);
                                    // 즉시 insert 요청
                                    Appboy.getInstance(activity).requestImmediateDataFlush();
                                }

                            } catch (Exception e) {
                                Logger.d(LOG_TAG, "Braze(Appboy) Callback 오류 : " + e.getMessage());
                                Appboy.getInstance(activity).logCustomEvent(propertyName);
                                // 즉시 insert 요청
                                Appboy.getInstance(activity).requestImmediateDataFlush();
                            }
                        }
                    });
                }
            }

            // Braze 구매 로그
            String brazeDeltaReservationUrl = headerApp + "braze_paylog";
            // The callback must return a JSON array of purchase objects. If it returns anything
            // else, JSONArray throws and the exception is only printed, so nothing is logged.
            if (url.startsWith(brazeDeltaReservationUrl))
            {
                Uri uri = Uri.parse(url);
                final String callback = uri.getQueryParameter("callback");

                if (!TextUtils.isEmpty(callback)) {
                    view.evaluateJavascript(callback + "();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            try {
                                if (!TextUtils.isEmpty(s)) {
                                    JSONArray jsonArray = new JSONArray(s);
                                    int size = jsonArray.length();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String productId = jsonObject.optString("productId");
                                        // Missing fields fall back to "" or 0, and optLong
                                        // truncates decimals, so a price of 12.5 is logged as 12.
                                        BigDecimal price = BigDecimal.valueOf(jsonObject.optLong("price"));
                                        String currencyCode = jsonObject.optString("currencyCode");
                                        int quantity = jsonObject.optInt("quantity");

                                        // 즉시 insert 요청
                                        Appboy.getInstance(activity).logPurchase(productId, currencyCode, price, quantity);
                                        // A flush is requested after each purchase in the array,
                                        // not once at the end.
                                        Appboy.getInstance(activity).requestImmediateDataFlush();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;
        } else {

            if (url.contains("/auth/login.html") || url.contains("stay.example/login")) {
                if (SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().isExist()) {
                    authWithSessionCookie(view);

                } else {
                    Uri uri = Uri.parse(url);
                    String retUrl = null;
                    // retUrl is passed on only if it is a valid URL on HostConst.getHost(); any
                    // other value, or none, sends null to addFragment.
                    if (URLUtil.isValidUrl(uri.getQueryParameter("retUrl"))) {
                        if (HostConst.isHostOf(uri.getQueryParameter("retUrl"), HostConst.getHost())) {
                            retUrl = uri.getQueryParameter("retUrl");
                        }
                    }
                    baseInterface.addFragment(retUrl);
                }
                // The login page itself is never loaded in the WebView, whether or not a session
                // exists.
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    // Hands the session cookie to the page's App.auth, only on a page of our own hosts.
    private void authWithSessionCookie(WebView view) {
        // The cookie is URL-encoded, which also turns any single quote into %27, so the value
        // cannot close the quoted JavaScript argument early.
        if (HostConst.isOurHost(view.getUrl())) {
            try {
                view.loadUrl("javascript:App.auth('" + URLEncoder.encode(SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().select().getCookieVal(), "UTF-8") + "');");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
