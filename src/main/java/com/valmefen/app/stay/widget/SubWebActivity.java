/*
 * Activity that shows a second WebView with back and close buttons; it is set up through
 * Web.setSubWebView and loads the URL from the subWebViewURL extra. It calls
 * setBaseInterface(this) on each resume, and its openUrl loads links into its own WebView.
 * Fragments, most often LoginFragment, are stacked over the content, and back pops them before
 * walking the web history. Requests for the Google API client or the external browser are passed
 * on to MainActivity.context cast to MainActivity, and any failure is only printed.
 */
package com.valmefen.app.stay.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.GoogleApiClient;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.BaseActivity;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.Web;

public class SubWebActivity extends BaseActivity implements View.OnClickListener, BaseInterface {


    private static final String LOG_TAG = SubWebActivity.class.getName();

    /**
     * Intent extra key holding the URL to load; it is read in checkIntent.
     */
    public static final String SUB_WEBVIEW_APP_URL = "subWebViewURL";
    private String pageUrl = "";

    private WebView webView;
    private ProgressBar progressBar;

    private ImageView historyBackBtn;
    private ImageView closeBtn;

    /**
     * Holds the most recently created instance. It is set in onCreate and cleared when that
     * instance is destroyed.
     */
    public static AppCompatActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subweb);
        activity = this;
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        historyBackBtn = (ImageView) findViewById(R.id.historyBackBtn);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);

        historyBackBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Runs before checkIntent, so the first load happens in the view after this setup.
        Web.setSubWebView(this, this, webView, progressBar);
        checkIntent(getIntent());
    }

    /**
     * Calls the inherited imageUploadTrigger with this activity's WebView.
     */
    public void imageUploadTrigger()
    {
        imageUploadTrigger(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so this activity is registered again after returning from another
        // screen.
        setBaseInterface(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed after it was created.
        if (activity == this) activity = null;
    }

    @Override
    public void onClick(View v) {
        // The back button takes the same path as the system back key. The close button finishes at
        // once, even with fragments stacked.
        switch (v.getId())
        {
            case R.id.historyBackBtn:
                onBackPressed();
                break;
            case R.id.closeBtn:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Order: pop a stacked fragment first, then walk the WebView history, and finish only when
        // both are empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
            } else
            {
                finish();
            }
        }
        else
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    /**
     * A null intent loads nothing. With the extra present, pageUrl is replaced first, so an intent
     * lacking it reloads the last URL.
     */
    private void checkIntent(Intent intent) {
        if (null != intent)
        {
            if (intent.hasExtra(SUB_WEBVIEW_APP_URL))
            {
                pageUrl = intent.getStringExtra(SUB_WEBVIEW_APP_URL);
                webView.loadUrl(pageUrl);
            } else
            {
                webView.loadUrl(pageUrl);
            }
        }
    }

    @Override
    public void openUrl(String url) {
        // Loads in this WebView and keeps the URL in pageUrl, so a later intent without the extra
        // reloads it.
        pageUrl = url;
        webView.loadUrl(pageUrl);
    }

    @Override
    public void reLoadUrl() {

    }

    @Override
    public void openWebViewBrowser(String url, int type) {
        // Relies on MainActivity.context holding a MainActivity. A null or another type throws,
        // and the error is only printed.
        try {
            ((MainActivity) MainActivity.context).openWebViewBrowser(url, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addFragment(Object data) {
        // Index 2 of the stack trace is the caller of addFragment, logged for tracing.
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom);
                    // Each call makes a new LoginFragment and passes data through with(). It is
                    // tagged and back-stacked under LoginFragment's full class name, unlike the
                    // simple name used by the other overload.
                    LoginFragment login = new LoginFragment();
                    if (login.isAdded()) return;
                    if (!Utils.isActivityAvailable(SubWebActivity.this)) return;
                    ft.add(android.R.id.content, login.with(data), LoginFragment.class.getName());
                    ft.addToBackStack(LoginFragment.class.getName());
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void addFragment(final Fragment fragment, final int[] animations) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                + " - " + fragment.getClass().getSimpleName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fragment.isAdded()) return;
                    if (!Utils.isActivityAvailable(SubWebActivity.this)) return;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // A non-empty array must hold four animator ids (enter, exit, pop enter, pop
                    // exit). A shorter array throws, and the catch below prints it.
                    if (animations.length > 0)
                        ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                    ft.add(android.R.id.content, fragment);
                    ft.addToBackStack(fragment.getClass().getSimpleName());
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean removeFragment(View v) {

        try
        {
            // Pops the top fragment synchronously. The result is false whether the pop worked,
            // found nothing, or threw.
            getSupportFragmentManager().popBackStackImmediate();
            return false;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void closeDrawers() {

    }

    /**
     * Gives callers the WebView this activity loads into.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        try
        {
            // Same cast as openWebViewBrowser. If MainActivity.context is missing or another type,
            // the exception is printed and null is returned.
            return ((MainActivity)MainActivity.context).getGoogleApiClient();
        } catch  (Exception err) {
            err.printStackTrace();
        }
        return null;
    }
}
