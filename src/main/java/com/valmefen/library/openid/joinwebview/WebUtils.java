/*
 * Static helpers shared by the base and popup WebViews: one runs a script, and the other applies
 * the common settings, cookie policy and user agent.
 */
package com.valmefen.library.openid.joinwebview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URLEncoder;

public class WebUtils {

    public static final String JAVASCRIPT_WINDOW_CLOSE = "window.close()";

    /**
     * Uses evaluateJavascript on API 19 and later, ignoring any result. Older versions run the
     * script by loading a javascript: URL.
     */
    public static void evaluateJavascript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    // Default WebView settings
    public static void setWebSetting(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with automatic window opening, this makes window.open requests reach the
        // WebChromeClient's onCreateWindow instead of opening in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP subresources may load inside HTTPS pages and third-party
            // cookies are accepted for this WebView. Older versions get only the global
            // accept-cookie switch.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        StringBuilder customUserAgent = new StringBuilder();
        customUserAgent.append("openID");
        customUserAgent.append("/");
        customUserAgent.append(URLEncoder.encode("2.3.6").replace("-SNAPSHOT", ""));
        // Appends to the current agent string, so calling this twice on one WebView adds the
        // suffix twice. The result is the default agent, a fixed browser token, then "openID/" and
        // the encoded version with any "-SNAPSHOT" removed.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " interparkBrowser " + customUserAgent);
    }

}
