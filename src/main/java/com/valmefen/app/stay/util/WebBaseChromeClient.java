/*
 * Connects a WebView's page events to the app: load progress drives an optional bar, received
 * titles go to an optional callback, and file fields open the system chooser. Each constructor
 * chains to the one before it and adds one optional part; a part left null is skipped. At most one
 * chooser callback is held at a time, on the hosting BaseActivity.
 */
package com.valmefen.app.stay.util;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.app.stay.activity.BaseActivity;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.interfaces.WebTitleCallback;

/**
 * Shows a page's load progress on its bar, hands its title to the title callback, and opens the
 * file chooser of an upload field; the chosen files come back through BaseActivity.onActivityResult
 * (request PermissionUtil.REQ_CODE_FILE_CHOOSER) to BaseActivity.valueCallbacks.
 */
public class WebBaseChromeClient extends WebChromeClient {

    private static final String LOG_TAG = WebBaseChromeClient.class.getName();
    protected AppCompatActivity activity;
    protected BaseInterface baseInterface;
    protected ProgressBar progressBar;
    protected WebTitleCallback webTitleCallback;

    public WebBaseChromeClient(AppCompatActivity activity, BaseInterface baseInterface) {
        this.activity = activity;
        this.baseInterface = baseInterface;
    }

    public WebBaseChromeClient(AppCompatActivity activity, BaseInterface baseInterface, ProgressBar progressBar) {
        this(activity, baseInterface);
        this.progressBar = progressBar;
    }

    public WebBaseChromeClient(AppCompatActivity activity, BaseInterface baseInterface, ProgressBar progressBar, WebTitleCallback webTitleCallback) {
        this(activity, baseInterface, progressBar);
        this.webTitleCallback = webTitleCallback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar shows below 100 and hides at 100: 45 shows it, 100 hides it. MainActivity's
            // refresh button reads this visibility to choose between stopping and reloading.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webTitleCallback != null) {
            webTitleCallback.setWebTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true obliges this method to answer the callback, so every path below either
        // answers it or hands it to the activity.
        if (!(activity instanceof BaseActivity) || !PermissionUtil.checkFileChooserPermission(activity)) {
            // No chooser: the page may ask again once the permission is granted.
            filePathCallback.onReceiveValue(null);
            return true;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        // A pending earlier request is answered with null first, so it ends before the new
        // callback takes its place.
        if (baseActivity.valueCallbacks != null) {
            baseActivity.valueCallbacks.onReceiveValue(null);
        }
        baseActivity.valueCallbacks = filePathCallback;
        try {
            // createIntent builds the chooser intent from the field's own settings, such as its
            // accepted types.
            activity.startActivityForResult(fileChooserParams.createIntent(), PermissionUtil.REQ_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            Logger.e(LOG_TAG, "no file chooser : " + e);
            // Cleared so a later chooser result is not delivered to a callback that has already
            // been answered here.
            baseActivity.valueCallbacks = null;
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }
}
