/*
 * Tests the in-app browser activity that shows other sites' pages, started from the main screen.
 * Each test builds MainActivity through MainScreens, then builds the browser from an intent and
 * calls its WebView client directly. The tests check three cases: an app URL is handed back to the
 * main screen's WebView, an off-site page that merely names the host stays in the browser, and an
 * off-site login link opens the login screen inside the browser.
 */
package com.valmefen.app.stay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.util.WebBaseScriptInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterparkInAppBrowserTest {
    /**
     * A JUnit rule, so it is set up and torn down around each test.
     */
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();

    @Test
    public void pagesOutsideLinkOpensInTheBrowserWhichHandsOurPagesBackToTheMainScreen() {
        String outside = "https://partner.example/hotel/7";
        MainActivity main = MainScreens.start(false);
        ((WebBaseScriptInterface) shadowOf(main.getWebView()).getJavascriptInterface("android")).openWebBrowser(outside, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InterparkInAppBrowser.class.getName(), started.getComponent().getClassName());

        // Robolectric does not launch the started intent, so the browser is built from it here.
        InterparkInAppBrowser browser = Robolectric.buildActivity(InterparkInAppBrowser.class, started).setup().get();
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals(outside, shadowOf(webView).getLastLoadedUrl());

        String ours = "http://mtour.stayapp.example/checkinnow/hotel?no=7";
        // Once one of the app's own URLs starts loading, the browser finishes and the main WebView
        // loads that URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ours, null);
        assertTrue(browser.isFinishing());
        assertEquals(ours, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    /**
     * Builds a browser on url over the given main screen without going through the script
     * interface.
     */
    private static InterparkInAppBrowser browserOn(MainActivity main, String url) {
        return Robolectric.buildActivity(InterparkInAppBrowser.class,
                new Intent(main, InterparkInAppBrowser.class).putExtra(InterparkInAppBrowser.IN_APP_URL, url)).setup().get();
    }

    @Test
    public void anotherSitesPageNamingOurHostStaysInTheBrowser() {
        MainActivity main = MainScreens.start(false);
        // Noted so the test can show that the main WebView loads nothing new.
        String loaded = shadowOf(main.getWebView()).getLastLoadedUrl();
        InterparkInAppBrowser browser = browserOn(main, "https://partner.example/hotel/7");
        WebView webView = browser.findViewById(R.id.webview);
        // The page is off-site and names the app's host only in its query, so the browser stays
        // open.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://partner.example/go?to=mtour.stayapp.example", null);
        assertFalse(browser.isFinishing());
        assertEquals(loaded, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void loginLinkDropsAReturnAddressOnAnotherSite() {
        InterparkInAppBrowser browser = browserOn(MainScreens.start(false), "https://partner.example/hotel/7");
        WebView webView = browser.findViewById(R.id.webview);
        String retUrl = "https://partner.example/?to=mtour.stayapp.example";
        // A login link on another site is consumed, even though its return address is off-site.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://partner.example/auth/login.html?retUrl=" + Uri.encode(retUrl)));
        // Lets the login fragment transaction run.
        MainScreens.settle();
        LoginFragment login = (LoginFragment) browser.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The login screen's with field holds the browser's WebView.
        assertSame(webView, ReflectionHelpers.getField(login, "with"));
    }
}
