/*
 * Client for popup windows that reuses the join client's URL handlers without a title view. When a
 * page starts loading a non-web URL, loading is stopped and the URL goes to the intent handler,
 * then to the custom scheme if the intent handler declines. The first URL override is cancelled
 * and the same URL is reloaded shortly after; later overrides follow the parent's routing.
 */
package com.valmefen.library.openid.joinwebview.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.valmefen.library.openid.DLog;

public class PopupWebViewClient extends JoinWebViewClient {

    /**
     * Per-instance flag that stays true until the first shouldOverrideUrlLoading call.
     */
    private boolean isFirstLoading = true;

    public PopupWebViewClient(Activity activity, String sectionType, String snsType) {
        super(activity, sectionType, snsType, null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DLog.i("Popup WebView UserAgent : " + view.getSettings().getUserAgentString());

        DLog.i("popup webview url : " + url);
        // about:blank and web or javascript URLs start normally; anything else is stopped before
        // it loads.
        if ("about:blank".equals(url)) {
            super.onPageStarted(view, url, favicon);
        } else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:")) {
            super.onPageStarted(view, url, favicon);
        } else {
            view.stopLoading();
            if (!doCheckIntentSchemeUrl(url)) {
                customScheme(view, url);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        DLog.i("url : " + url);

        // The first override is cancelled, and the same URL is loaded on the main thread 10 ms
        // later; because the flag is already false by then, any later override uses the parent's
        // routing.
        if (isFirstLoading) {
            isFirstLoading = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.loadUrl(url);
                }
            }, 10);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
