/*
 * Runs the member jobs end to end on a MainActivity built by Robolectric: password login, input
 * and server errors, logout, a forced logout when the app returns, the member web screen's result
 * links, find-id and SNS login. setUp starts a StubServer before each test and tearDown stops it,
 * and several tests poll its recorded requests for login, logout and event-log calls. openLogin
 * adds LoginFragment and drains the main looper so it can be found by its class-name tag; logIn
 * fills and submits it, and memberScreenEndsWith runs a JoinWebViewActivity to its result and
 * passes that back to the main screen.
 */
package com.valmefen.app.stay.fragment;

import static com.valmefen.app.stay.activity.IntroActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appboy.Appboy;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.library.openid.joinwebview.JoinWebViewActivity;
import com.valmefen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The member jobs from the running main screen, against the stand-in sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Each test gets a fresh server, activity and controller from setUp; the controller is kept so
     * one test can take the activity through pause and back to resume.
     */
    private StubServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Stored before MainActivity is built, so the activity's setup already sees push agreement
        // off.
        FCMConst.setPushAgreement(app, false);
        // setup() takes the activity through create, start and resume, so the main screen is live
        // when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginFragment openLogin() {
        main.addFragment(main.getLoginFragment().with(main.getWebView()));
        // Fragment transactions commit on the main looper; without idling it, findFragmentByTag
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginFragment) main.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
    }

    private void logIn(String id, String password) {
        LoginFragment login = openLogin();
        ((EditText) login.getView().findViewById(R.id.login_edittext_id)).setText(id);
        ((EditText) login.getView().findViewById(R.id.login_edittext_pw)).setText(password);
        // The click only starts the login; callers wait for the session row or an alert
        // themselves.
        login.getView().findViewById(R.id.login_btn_login).performClick();
    }

    private String alertMessage() throws InterruptedException {
        // The alert follows a network reply, so this polls until the newest dialog is a showing
        // AlertDialog and then reads the platform's android.R.id.message text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void knownMemberIsLoggedInAndTheSessionReachesThePage() throws Exception {
        logIn("stayuser", "stay1234!");
        SessionDBSingleton session = SessionDBSingleton.getInstance(app);
        // The session row is written only after the login reply is handled, so the test waits for
        // it before checking the stored id.
        waitFor(() -> session.getSessionDBQuery().isExist());
        assertEquals("stayuser", session.getSessionDBQuery().select().getUserId());
        // A successful login also leaves the guest cookie on the site's domain for the web pages.
        assertTrue(CookieManager.getInstance().getCookie(".stayapp.example").contains("tempinterparkGUEST="));
        // LoginFragment is removed on success; the main page is then told of the login through a
        // javascript: URL calling App.auth.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) == null);
        assertTrue(shadowOf(main.getWebView()).getLastLoadedUrl().startsWith("javascript:App.auth('"));
        // The Appboy user gets the housing_and_login attribute set to Y.
        assertEquals("Y", Appboy.getInstance(app).getCurrentUser().getCustomUserAttributes().get("housing_and_login"));
        // The success event is logged in the background, so the test waits for a tour.event.click
        // request whose json names login_success_basic.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/elog/tour.event.click")
                && r.param("json").contains("login_success_basic")));
    }

    @Test
    public void emptyIdOrPasswordIsAskedForBeforeAnythingIsSent() throws Exception {
        // A filled id with an empty password must bring the require-id-pw message, and no
        // /v1/login request may be recorded, so the check runs before anything is sent.
        logIn("stayuser", "");
        assertEquals(app.getString(R.string.login_msg_error_require_id_pw), alertMessage());
        assertFalse(server.requests().stream().anyMatch(r -> r.path.equals("/v1/login")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The alert text comes from the server's reply, and no session row is written.
        logIn("stayuser", "wrong");
        assertEquals("아이디 또는 비밀번호를 다시 확인해 주세요.", alertMessage());
        assertFalse(SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
    }

    @Test
    public void logoutClearsTheMemberAndReturnsToTheMainPage() throws Exception {
        logIn("stayuser", "stay1234!");
        waitFor(() -> SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        // SettingFragment.logout is called directly with the activity; idling the looper lets its
        // UI work finish before the checks.
        SettingFragment.logout(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        // getCookie returns null once no cookie is left, so String.valueOf turns that into text
        // the contains check can read.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(".stayapp.example")).contains("tempinterparkGUEST="));
        assertEquals(UrlConst.URL_MAIN, shadowOf(main.getWebView()).getLastLoadedUrl());
        // The /v1/logout call goes out asynchronously, so it is awaited last.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/v1/logout")));
    }

    @Test
    public void memberReportedMovedIsLoggedOutWhenTheAppComesBack() throws Exception {
        logIn("movedout", "stay5678!");
        waitFor(() -> SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        ((AnalyticsApplication) app).checkMemberStatus = true;
        controller.pause().stop().restart().start().resume();
        String message = alertMessage();
        assertTrue(message, message.startsWith("다른 기기에서"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
    }

    /** Opens find id from the login screen; its page ends with the link, and the main screen reads the result. */
    private void memberScreenEndsWith(String link) {
        // The find-id button is used only to get JoinWebViewActivity started for result; that
        // screen is built from the same intent so its WebView and client exist.
        openLogin().getView().findViewById(R.id.login_btn_lost_id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        JoinWebViewActivity screen = Robolectric.buildActivity(JoinWebViewActivity.class, started.intent).setup().get();
        android.webkit.WebView webView = screen.findViewById(com.valmefen.library.openid.R.id.mWebView);
        // Calling shouldOverrideUrlLoading directly makes the page navigate to the link, and only
        // after that are the screen's result code and intent read and handed back with
        // receiveResult.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the main screen act on the result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memberWebScreenLeadsToAnEventOrHomeAndAWithdrawalLogsOut() throws Exception {
        String event = "http://mtour.stayapp.example/checkinnow/Event?no=3";
        // The event address is Uri-encoded into the url parameter of a goto link, and the main
        // WebView must load it decoded.
        memberScreenEndsWith("interparkopenid://goto?url=" + Uri.encode(event));
        assertEquals(event, shadowOf(main.getWebView()).getLastLoadedUrl());
        // A home link sends the main WebView back to URL_MAIN.
        memberScreenEndsWith("interparkopenid://home");
        assertEquals(UrlConst.URL_MAIN, shadowOf(main.getWebView()).getLastLoadedUrl());

        // Withdrawal needs a signed-in member, so the test logs in first, then checks that the
        // withdraw link deletes the session and reloads the main page.
        logIn("stayuser", "stay1234!");
        waitFor(() -> SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        memberScreenEndsWith("interparkopenid://withdraw");
        assertFalse(SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        assertEquals(UrlConst.URL_MAIN, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void findIdOpensTheMemberWebScreenOnItsPage() {
        openLogin().getView().findViewById(R.id.login_btn_lost_id).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JoinWebViewActivity.class.getName(), started.getComponent().getClassName());
        JoinWebViewActivity screen = Robolectric.buildActivity(JoinWebViewActivity.class, started).setup().get();
        android.webkit.WebView webView = screen.findViewById(com.valmefen.library.openid.R.id.mWebView);
        // Passing the URL as the assertion message prints it if the find-id path is absent.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("/find/id?"));
    }

    @Test
    public void naverLoginEndsWithTheMemberLoggedInThroughTheLoginScreen() throws Exception {
        // The SNS button starts the same JoinWebViewActivity, whose first load carries the SNS
        // login method and type in its query.
        openLogin().getView().findViewById(R.id.openid_naver_login_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        JoinWebViewActivity screen = Robolectric.buildActivity(JoinWebViewActivity.class, started.intent).setup().get();
        android.webkit.WebView webView = screen.findViewById(com.valmefen.library.openid.R.id.mWebView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("_method=loginNaverAuth&loginTp=629120"));

        // the SNS page ends with the one-time password it got for the member
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "interparkopenid://sns?otp=naver-otp-1000001&snsTp=20");
        // The screen finishes itself after the sns link, so the test waits for isFinishing before
        // collecting its result.
        waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The main screen finishes login from the returned one-time password; the stored id
        // stayuser and a login_success_sns event show the SNS path ended in a normal session.
        waitFor(() -> SessionDBSingleton.getInstance(app).getSessionDBQuery().isExist());
        assertEquals("stayuser", SessionDBSingleton.getInstance(app).getSessionDBQuery().select().getUserId());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/elog/tour.event.click")
                && r.param("json").contains("login_success_sns")));
    }
}
