package com.valmefen.app.stay.util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.valmefen.app.stay.activity.IntroActivityTest;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.FCMConst;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The running main screen as its page meets it: the bridge the page calls and the URLs it sends. */
final class MainScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = activity.getWebView();
    }

    /** The main screen as the app opens it, past the push agreement prompt. */
    static MainScreen open() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on install, as normal permissions are.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        FCMConst.setPushAgreement(app, false);
        MainScreen screen = new MainScreen(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup());
        idle();
        return screen;
    }

    /** The page's "device" object. */
    WebBaseScriptInterface device() {
        return (WebBaseScriptInterface) shadowOf(webView).getJavascriptInterface("device");
    }

    /** The page navigating to url: true when the app took it over. */
    boolean navigate(String url) {
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return taken;
    }

    String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The screen stacked over the page last. */
    Fragment top() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A member's session row, written as the login writes it. */
    static void signIn(String cookie) {
        SessionDBSingleton.getInstance(RuntimeEnvironment.getApplication()).getSessionDBQuery()
                .insert("member7", "Member", "M7", "G7", cookie);
    }

    static void signOut() {
        SessionDBSingleton.getInstance(RuntimeEnvironment.getApplication()).getSessionDBQuery().delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers arrive on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        IntroActivityTest.waitFor(condition);
    }
}
