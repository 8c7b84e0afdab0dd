/*
 * Wires WebViews to the shared WebBaseSettings, the view and chrome clients, and JavaScript
 * bridges, and keeps the main screen's footer buttons in step with page loads. Every setup method
 * applies the settings first. The methods other than setInAppWebView then attach a
 * WebExtendViewClient, a WebBaseChromeClient and two WebBaseScriptInterface objects, one exposed
 * to page scripts as "device" and one as "android". The ProgressBar variants pass the bar to both
 * clients. WebExtendViewClient shows the stop icon while a page loads, restores the refresh icon
 * when it finishes, and marks the back and forward buttons selected from the WebView's history.
 */
package com.valmefen.app.stay.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.interfaces.BaseInterface;

public class Web {

    private final static String LOG_TAG = Web.class.getName();

    // 인앱 웹뷰
    public static void setInAppWebView(WebView webView) {
        // 웹뷰 설정
        WebBaseSettings.setWebViewSettings(webView);
    }

    // 서브 웹뷰
    public static void setSubWebView(AppCompatActivity activity, BaseInterface baseInterface, WebView webView, ProgressBar webProgress) {
        // 웹뷰 설정
        WebBaseSettings.setWebViewSettings(webView);
        // Matches the ProgressBar setWebView except that each bridge gets true as its last
        // argument.
        webView.setWebViewClient(new WebExtendViewClient(activity, baseInterface, webProgress));
        webView.setWebChromeClient(new WebBaseChromeClient(activity, baseInterface, webProgress));
        // Each exposed name gets its own bridge instance, built with identical arguments.
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView, true), "device");
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView, true), "android");
    }

    // 웹뷰
    public static void setWebView(AppCompatActivity activity, BaseInterface baseInterface, WebView webView) {
        // 웹뷰 설정
        WebBaseSettings.setWebViewSettings(webView);
        // Without a ProgressBar, both clients use their two-argument constructors.
        webView.setWebViewClient(new WebExtendViewClient(activity, baseInterface));
        webView.setWebChromeClient(new WebBaseChromeClient(activity, baseInterface));
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView), "device");
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView), "android");
    }

    // 웹뷰(ProgressBar)
    public static void setWebView(AppCompatActivity activity, BaseInterface baseInterface, WebView webView, ProgressBar webProgress) {
        // 웹뷰 설정
        WebBaseSettings.setWebViewSettings(webView);
        webView.setWebViewClient(new WebExtendViewClient(activity, baseInterface, webProgress));
        webView.setWebChromeClient(new WebBaseChromeClient(activity, baseInterface, webProgress));
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView), "device");
        webView.addJavascriptInterface(new WebBaseScriptInterface(activity, baseInterface, webView), "android");
    }

    /**
     * The constructors are private, so only Web's setup methods create this client.
     */
    public static class WebExtendViewClient extends WebBaseViewClient {

        private WebExtendViewClient(AppCompatActivity activity, BaseInterface baseInterface) {
            super(activity, baseInterface);
        }

        private WebExtendViewClient(AppCompatActivity activity, BaseInterface baseInterface, ProgressBar webProgress) {
            super(activity, baseInterface, webProgress);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 푸터 Refresh Button 아이콘 설정
            if (!(activity == null || !(activity instanceof MainActivity))) {
                activity.findViewById(R.id.main_footer_menu_refresh).setBackgroundResource(R.drawable.main_footer_menu_refresh);

                // Read after the load completes, so the selected state reflects history that
                // includes the new page.
                if (view.canGoBack()) { // 뒤로가기 활성 설정
                    activity.findViewById(R.id.main_footer_menu_back).setSelected(true);
                } else {
                    activity.findViewById(R.id.main_footer_menu_back).setSelected(false);
                }

                if (view.canGoForward()) { // 앞으로가기 활성 설정
                    activity.findViewById(R.id.main_footer_menu_next).setSelected(true);
                } else {
                    activity.findViewById(R.id.main_footer_menu_next).setSelected(false);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 푸터 Refresh Button 아이콘 설정
            if (!(activity == null || !(activity instanceof MainActivity))) {
                activity.findViewById(R.id.main_footer_menu_refresh).setBackgroundResource(R.drawable.main_footer_menu_stop);
            }
        }

    }

}
