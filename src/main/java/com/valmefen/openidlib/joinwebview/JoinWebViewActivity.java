/*
 * Shows a full-screen sign-up or login page in a WebView, with a thin horizontal progress bar
 * above it. onCreate reads the SNS_TYPE and SECTION_TYPE extras, builds the layout, asks buildUrl
 * for the address and then loads it. setupLayout must run first, because it creates the webView
 * field that loadUrl and onBackPressed use. The login type is passed to both web clients, and the
 * back key goes through BackPressHandler before the default behavior.
 */
package com.valmefen.openidlib.joinwebview;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valmefen.openidlib.EnvironmentConfig;
import com.valmefen.openidlib.OpenIdLogger;
import com.valmefen.openidlib.joinwebview.client.JoinWebViewClient;
import com.valmefen.openidlib.joinwebview.client.ProgressChromeClient;

/**
 * 통합회원가입/로그인
 */

public class JoinWebViewActivity extends FragmentActivity {

    /**
     * Created in setupLayout and null until then.
     */
    private WebView webView;

    private void setupLayout(final String loginType) {

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The horizontal style lets the chrome client show load progress, and the SRC_IN filter
        // below tints only the drawable's visible pixels.
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        int color = Color.parseColor("#e83535");
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // Converts 4dp to pixels for the current density, so a density-2.0 screen gives 4 * 2.0 =
        // 8 px.
        int loadingbarHight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, loadingbarHight);
        linearLayout.addView(progressBar, progressLayoutParams);

        webView = new WebView(this);
        WebViewSettings.configure(webView);
        webView.setWebChromeClient(new ProgressChromeClient(this, progressBar, loginType));
        webView.setWebViewClient(new JoinWebViewClient(this, loginType));
        // Fills the height left under the bar.
        linearLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(linearLayout);
    }

    @Override
    public void onBackPressed() {
        // Default back handling only runs when the handler returns true; otherwise the press
        // counts as consumed.
        if (BackPressHandler.getInstance(this).handleBackPressed(webView)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String loginType =null;
        String sectionType =null;

        // Both stay null when there are no extras, and buildUrl then takes the whole address from
        // the "url" extra.
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            loginType = getIntent().getStringExtra("SNS_TYPE");
            sectionType = getIntent().getStringExtra("SECTION_TYPE");
        }

        setupLayout(loginType);

        String url = buildUrl(loginType,sectionType);

        webView.loadUrl(url);

    }

    private  String buildUrl(String loginType,String sectionType){
        String url;
        String targetType = "";
        if (!TextUtils.isEmpty(sectionType)) {
            // The section value sits between "loginTp=" and "91", so section "1" gives
            // "loginTp=191".
            targetType = "loginTp=" + sectionType + "91";
        }

        if (!TextUtils.isEmpty(loginType)) {

            // Each known code maps to a fixed address, and "00" picks its host from
            // EnvironmentConfig.isTestMode.
            switch (loginType) {
                case "00":
                    if (EnvironmentConfig.isTestMode) {
                        url = "http://tm.portal.example/auth/join_portal.html";
                    } else {
                        url = "https://m.portal.example/auth/join_portal.html";
                    }
                    break;
                case "10":
                    url = "https://incorp.portal.example/member/login.do?_method=loginFacebookAuth";
                    break;
                case "20":
                    url = "https://incorp.portal.example/member/login.do?_method=loginNaverAuth";
                    break;
                case "30":
                    url = "https://incorp.portal.example/member/login.do?_method=loginKakaoAuth";
                    break;
                case "40":
                    url = "https://incorp.portal.example/member/login.do?_method=loginPaycoAuth&tp=loginForClause";
                    break;
                default:
                    // Getting here means loginType was read from the extras, so getExtras() is
                    // non-null.
                    url = getIntent().getExtras().getString("url");
                    break;
            }
            // The "00" address has no query yet, so the parameter starts one with "?". The other
            // addresses already have a query, so the parameter is added with "&" and the login
            // type. For example, login "20" with section "1" gives
            // "...loginNaverAuth&loginTp=19120".
            if (!TextUtils.isEmpty(targetType)) {
                if (loginType.equals("00")) {
                    url = url + "?" + targetType;
                } else {
                    url = url + "&" + targetType + loginType;
                }

            }
        } else {
            // With no login type, the address comes only from the "url" extra and the section type
            // is ignored.
            url = getIntent().getStringExtra("url");

        }

        OpenIdLogger.debug("load url = " + url);

        return url;

    }

}
