/*
 * Hosts the sign-up and social-login web flow in a WebView. onCreate reads the SNS_TYPE and
 * SECTION_TYPE extras, getTypeUrl turns them into a start URL, and the page loads with the shared
 * WebUtils settings, the join clients and a JavaScript bridge. Back presses go through
 * WebViewPopupManager, so child popup windows are unwound before the base page and then the
 * activity. A geolocation request parks its callback here through setGeoPermissionCallbackData,
 * and the permission result handlers answer it later. goToHome and goToUrl end the activity with a
 * RESULT_OK intent that tells the caller where to go next.
 */
package com.valmefen.library.openid.joinwebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.library.openid.DLog;
import com.valmefen.library.openid.OpenIdManager;
import com.valmefen.library.openid.OpenIdUtil;
import com.valmefen.library.openid.PermissionUtil;
import com.valmefen.library.openid.R;
import com.valmefen.library.openid.joinwebview.client.JoinWebChromeClient;
import com.valmefen.library.openid.joinwebview.client.JoinWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class JoinWebViewActivity extends AppCompatActivity {

    private ImageView btnBack;
    private ImageView iconApp;
    private TextView tvTitle;
    private WebView mWebView;
    private ProgressBar loadingBar;

    /**
     * Holds the pending WebView geolocation request until a permission result arrives. Both fields
     * stay null until setGeoPermissionCallbackData is called.
     */
    private GeolocationPermissions.Callback mGeoPermissionCallback;
    private String mGeoPermissionOrigin;

    /**
     * When true, a back press finishes the activity at once and skips web and popup history. Only
     * setWithDraw sets it.
     */
    private boolean mIsWithdraw = false;

    /**
     * Builds the start URL from the two type codes. The codes "10" to "40" each map to a fixed
     * login URL, "00" maps to the staging or production sign-up page, and any other non-empty code
     * uses the url extra. An empty or null snsType loads the url extra as is.
     */
    private String getTypeUrl(String snsType, String sectionType) {
        String url = "";

        String addQueryParam = "";
        // Code "00" gets a query string that starts with "?" because its base URL has none. The
        // other codes get a "&"-joined parameter because their URLs already carry a query. For
        // "00" the suffix is built even when sectionType is empty.
        if ("00".equals(snsType)) {
            addQueryParam = "?join_site_tp=" + sectionType;
        } else if (!TextUtils.isEmpty(sectionType)) {
            addQueryParam = "loginTp=" + sectionType + "91";
        }

        if (!TextUtils.isEmpty(snsType)) {
            switch (snsType) {
                case "10":
                    url = "https://incorp.shop.example/member/login.do?_method=loginFacebookAuth";
                    break;
                case "20":
                    url = "https://incorp.shop.example/member/login.do?_method=loginNaverAuth";
                    break;
                case "30":
                    url = "https://incorp.shop.example/member/login.do?_method=loginKakaoAuth";
                    break;
                case "40":
                    url = "https://incorp.shop.example/member/login.do?_method=loginPaycoAuth&tp=loginForClause";
                    break;
                case "00":
                    // The staging flag comes from the interface that OpenIdManager returns. If no
                    // interface is registered, the production sign-up URL is used.
                    boolean isStagingMode = OpenIdManager.getInterface(this) != null ? OpenIdManager.getInterface(this).isJoinStagingMode() : false;
                    if (isStagingMode) {
                        //개발, 스테이징
                        url = "https://stg-member.shop.example/signup";//회원가입
                    } else {
                        //운영
                        url = "https://member.shop.example/signup";//회원가입
                    }
                    break;
                default:
                    // This case is reached only when snsType came from the extras, so getExtras()
                    // is non-null here.
                    url = getIntent().getExtras().getString("url");
                    break;
            }

            // Example: snsType "30" with sectionType "A" gives addQueryParam "loginTp=A91", so the
            // URL becomes the case-"30" URL plus "&loginTp=A9130&isApp=Y&ver=…". Example: "00"
            // with "S" gives the sign-up URL plus "?join_site_tp=S&join_ipp_id=&isApp=Y&ver=…".
            if (!TextUtils.isEmpty(addQueryParam)) {
                if ("00".equals(snsType)) {
                    url = url + addQueryParam + "&join_ipp_id=";
                } else {
                    url = url + "&" + addQueryParam + snsType;
                }
                // isApp and ver are added only when a section suffix was added. The version is
                // URL-encoded, and any "-SNAPSHOT" is removed after formatting.
                url += String.format("&isApp=Y&ver=%s", URLEncoder.encode("2.3.6")).replace("-SNAPSHOT", "");
            }
        } else {
            // With no SNS type, the caller's url extra is loaded unchanged. It is null if the
            // caller did not supply it.
            url = getIntent().getStringExtra("url");
        }

        DLog.i("load url = " + url);
        return url;
    }

    /**
     * Ends the flow with RESULT_OK and MOVE_TO_HOME=true so the launching activity can act on it.
     * The app-icon tap calls this.
     */
    public void goToHome() {
        Intent intent = new Intent();
        intent.putExtra("MOVE_TO_HOME", true);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Decodes the percent-encoded URL as UTF-8 and trims it before returning it with
     * GO_TO_EVENT=true. If decoding throws, the result still carries the flag but has no url
     * extra.
     */
    public void goToUrl(String parUrl) {
        Intent intent = new Intent();
        intent.putExtra("GO_TO_EVENT", true);
        try {
            intent.putExtra("url", URLDecoder.decode(parUrl, "UTF-8").trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request code 200 is the code passed to
        // moveSettingDialog. The location permission is checked again before the pending request
        // is granted, and if it is still missing the callback gets no answer.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 200: // location permission request
                if (PermissionUtil.permissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (mGeoPermissionCallback != null) {
                        mGeoPermissionCallback.invoke(mGeoPermissionOrigin, true, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsWithdraw) {
            finish();
        } else if (WebViewPopupManager.getInstance().popupWebViewBackPressed(mWebView)) {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openidlib_activity_join_web);
        // Marks the window secure, so its content is kept out of screenshots and non-secure
        // displays.
        JoinWebViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        btnBack = findViewById(R.id.btnBack);
        iconApp = findViewById(R.id.iconApp);
        tvTitle = findViewById(R.id.tvTitle);
        mWebView = findViewById(R.id.mWebView);
        loadingBar = findViewById(R.id.loadingBar);

        String snsType = null;
        String sectionType = null;
        // Extras are read only when present. Otherwise both codes stay null and getTypeUrl falls
        // back to the url extra.
        if (JoinWebViewActivity.this.getIntent() != null && JoinWebViewActivity.this.getIntent().getExtras() != null) {
            snsType = JoinWebViewActivity.this.getIntent().getStringExtra("SNS_TYPE");
            sectionType = JoinWebViewActivity.this.getIntent().getStringExtra("SECTION_TYPE");
        }

        final String loadUrl = getTypeUrl(snsType, sectionType);
        // Settings are applied before loadUrl. They turn on JavaScript, which the WebAppInterface
        // bridge needs, and multi-window support for popups.
        WebUtils.setWebSetting(mWebView);

        mWebView.setWebChromeClient(new JoinWebChromeClient(JoinWebViewActivity.this, loadingBar, snsType, sectionType));
        mWebView.setWebViewClient(new JoinWebViewClient(JoinWebViewActivity.this, sectionType, snsType, tvTitle));
        // Exposes the bridge to page scripts under the global name WebAppInterface.
        mWebView.addJavascriptInterface(new WebAppInterface(JoinWebViewActivity.this, mWebView), "WebAppInterface");
        mWebView.loadUrl(loadUrl);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The home shortcut is enabled only when the app icon can be obtained as a BitmapDrawable.
        // Otherwise the icon view keeps its layout default and has no click handler.
        BitmapDrawable icon = OpenIdUtil.INSTANCE.getApplicationIconDrawable(JoinWebViewActivity.this);
        if (icon != null) {
            iconApp.setImageDrawable(icon);
            iconApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToHome();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200: // location permission request
                // On a grant, the pending geolocation request is allowed and retained. On a denial
                // it is refused without retention, and the settings dialog is offered with the
                // same request code 200 that onActivityResult checks.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    if (mGeoPermissionCallback != null) {
                        mGeoPermissionCallback.invoke(mGeoPermissionOrigin, true, true);
                    }
                } else {
                    if (mGeoPermissionCallback != null) {
                        mGeoPermissionCallback.invoke(mGeoPermissionOrigin, false, false);
                    }
                    PermissionUtil.moveSettingDialog(JoinWebViewActivity.this, "위치", requestCode);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Called when a page asks for location, so that either result handler can answer the request.
     * A later call replaces an earlier one that was never answered.
     */
    public void setGeoPermissionCallbackData(GeolocationPermissions.Callback callback, String origin) {
        this.mGeoPermissionCallback = callback;
        this.mGeoPermissionOrigin = origin;
    }

    public void setWithDraw() {
        mIsWithdraw = true;
    }
}
