package com.valmefen.app.stay.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.GoogleApiClient;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.BaseActivity;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.interfaces.WebTitleCallback;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.Web;
import com.valmefen.app.stay.util.WebBaseChromeClient;
import com.valmefen.app.stay.util.WebBaseViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements BaseInterface so fragments and web clients can call back into it. Here reLoadUrl,
 * addFragment(Object), closeDrawers and openWebViewBrowser do nothing, and getGoogleApiClient
 * returns null.
 */
public class InterparkInAppBrowser extends AppCompatActivity implements BaseInterface {


    private static final String LOG_TAG = InterparkInAppBrowser.class.getName();

    /**
     * Intent extra key holding the URL to load; it is read in checkIntent.
     */
    public static final String IN_APP_URL = "inappURL";
    /**
     * The last URL taken from an intent; an intent without the extra reloads this value.
     */
    private String pageUrl = "";

    private WebView webView;

    private ProgressBar progressBar;
    private ImageView closeBtn;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        titleView = (TextView) findViewById(R.id.titleView);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterparkInAppBrowser.this.finish();
            }
        });

        Web.setInAppWebView(webView);
        // This view client is the inner subclass, so page starts and URL loads get the host and
        // login checks below. The chrome client writes each page title into titleView.
        webView.setWebViewClient(new SubWebExtendViewClient(this, BaseActivity.BASE_INTERFACE, progressBar));
        webView.setWebChromeClient(new WebBaseChromeClient(this, BaseActivity.BASE_INTERFACE, progressBar, new WebTitleCallback() {
            @Override
            public void setWebTitle(String title) {
                titleView.setText(title);
            }
        }));
        // Loads the starting URL; onNewIntent repeats this step for later intents.
        checkIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Back first pops a stacked fragment such as LoginFragment, then walks the WebView
        // history, and only closes the activity when both are empty.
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
     * A null intent loads nothing. With the extra present, pageUrl is replaced before loading, so
     * a later intent lacking the extra reloads the last URL.
     */
    private void checkIntent(Intent intent) {
        if (null != intent)
        {
            if (intent.hasExtra(IN_APP_URL))
            {
                pageUrl = intent.getStringExtra(IN_APP_URL);
                webView.loadUrl(pageUrl);
            } else
            {
                webView.loadUrl(pageUrl);
            }
        }
    }

    @Override
    public void openUrl(String url) {
        try {
            // Clears every back-stack entry, closes this browser and passes the URL to the shared
            // BaseActivity.BASE_INTERFACE to open. Any exception is only printed.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            finish();
            BaseActivity.BASE_INTERFACE.openUrl(url);
        }
        catch (Exception err){
            err.printStackTrace();
        }
    }

    @Override
    public void reLoadUrl() {

    }

    @Override
    public void addFragment(Object data) {
    }

    @Override
    public void addFragment(final Fragment fragment, final int[] animations) {
        // Index 2 of the stack trace is the method that called addFragment, so the log shows the
        // caller and the fragment's class.
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                + " - " + fragment.getClass().getSimpleName());
        // Posting the transaction to the UI thread lets this method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fragment that is already added, or an activity that
                    // Utils.isActivityAvailable rejects, is skipped silently.
                    if (fragment.isAdded()) return;
                    if (!Utils.isActivityAvailable(InterparkInAppBrowser.this)) return;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // A non-empty array must hold four animator ids (enter, exit, pop enter, pop
                    // exit). A shorter array throws ArrayIndexOutOfBoundsException, which the
                    // catch below prints.
                    if (animations.length > 0)
                        ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                    // The fragment covers the whole content area and goes on the back stack under
                    // its class's simple name, so back or removeFragment pops it.
                    ft.add(android.R.id.content, fragment);
                    ft.addToBackStack(fragment.getClass().getSimpleName());
                    // commitAllowingStateLoss avoids the exception a plain commit throws after
                    // onSaveInstanceState, though the change may be lost if the state is restored.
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

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void openWebViewBrowser(String url, int type) {

    }

    /**
     * Adds the own-host exit and login handling on top of WebBaseViewClient's behaviour.
     */
    public class SubWebExtendViewClient extends WebBaseViewClient {

        public SubWebExtendViewClient(AppCompatActivity activity, BaseInterface baseInterface, ProgressBar pb) {
            super(activity, baseInterface, pb);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // The test is on the URL's host: our own hosts or their subdomains. A match leaves this
            // browser and reopens the URL through the shared interface.
            if (HostConst.isOurHost(url))
            {
                // Same order as openUrl: drop the fragments, finish, then reopen the URL through
                // the shared interface.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                finish();
                BaseActivity.BASE_INTERFACE.openUrl(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("travelapp://"))
            {
                if (url.startsWith("travelapp://login"))
                {
                    // A stored session counts as logged in. The cookie is handed to the page only
                    // when the page now shown is on the service host.
                    if (SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().isExist())
                    {
                        if (isServiceHost(view.getUrl()))
                        {
                            String cookieVal = SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().select().getCookieVal();
                            try {

                                // URL-encoding keeps characters in the cookie from breaking the
                                // single-quoted JavaScript string; for example a quote becomes
                                // %27. Loading a javascript: URL runs the call in the current
                                // page.
                                cookieVal = URLEncoder.encode(cookieVal, "UTF-8");
                                view.loadUrl("javascript:App.auth('"+cookieVal+"');");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // With no session, LoginFragment is given the WebView itself and slides in
                        // from the bottom.
                        LoginFragment loginFragment = new LoginFragment()
                            .with((Object) view);
                        addFragment(loginFragment, new int[] { R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom });
                    }
                }
                return true;
            }

            // Web login pages matching either marker are also consumed, so the native login flow
            // replaces them.
            if (url.contains("/auth/login.html") || url.contains("travel-site.example/login"))
            {
                if (SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().isExist())
                {
                    if (isServiceHost(view.getUrl()))
                    {
                        String cookieVal = SessionDBSingleton.getInstance(view.getContext()).getSessionDBQuery().select().getCookieVal();
                        try {
                            cookieVal = URLEncoder.encode(cookieVal, "UTF-8");
                            view.loadUrl("javascript:App.auth('"+cookieVal+"');");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // retUrl is read from the login page's own query string.
                    Uri uri = Uri.parse(url);
                    // 유효한 retUrl 이 없으면 현재 WebView 를 넘긴다
                    Object retUrl = view;
                    // A retUrl that is not a valid URL or not on HostConst.getHost() (or a subdomain)
                    // is ignored.
                    if (URLUtil.isValidUrl(uri.getQueryParameter("retUrl")))
                    {
                        if (isServiceHost(uri.getQueryParameter("retUrl")))
                        {
                            retUrl = uri.getQueryParameter("retUrl");
                        }
                    }
                    // LoginFragment receives either the checked retUrl string or, when the check
                    // fails, the WebView.
                    LoginFragment loginFragment = new LoginFragment()
                        .with(retUrl);
                    addFragment(loginFragment, new int[] { R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom });
                }
                return true;
            }
            // Every other URL follows WebBaseViewClient's handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Compares pageUrl with the host part of HostConst.getHost() through HostConst.isHostOf. A
         * null or empty base gives false.
         */
        private boolean isServiceHost(String pageUrl) {
            String base = HostConst.getHost();
            if (base == null || base.isEmpty()) return false;
            String baseHost = Uri.parse(base).getHost();
            if (baseHost == null) baseHost = base;
            return HostConst.isHostOf(pageUrl, baseHost.toLowerCase());
        }
    }
}
