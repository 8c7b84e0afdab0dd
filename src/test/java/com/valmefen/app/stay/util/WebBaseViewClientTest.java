/*
 * Robolectric tests for how the main screen's WebView handles navigation, driven through
 * MainScreen. Each test navigates to a URL, or calls the WebView's client, chrome client or
 * download listener directly, and then checks what followed: the last loaded URL, the top
 * fragment, started intents, analytics entries, dialogs or download requests. No script engine
 * runs, so pageAnswers stands in for the page. It checks which script the app evaluated and passes
 * a chosen JSON answer to that script's callback. Session state is set with the static
 * MainScreen.signIn or signOut before the first navigation in a test.
 */
package com.valmefen.app.stay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appboy.Appboy;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.HostConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.PopupFragment;
import com.valmefen.app.stay.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

/** J13b: the URLs that the main page navigates to and the app takes over, and the rest of the WebView's clients. */
@RunWith(RobolectricTestRunner.class)
public class WebBaseViewClientTest {
    /**
     * Session cookie for signed-in tests. The login test expects it URL-encoded inside the
     * App.auth call, so '=' becomes %3D and '|' becomes %7C.
     */
    private static final String COOKIE = "tempinterparkGUEST=G7|id=member7";

    /**
     * Used for system services, string resources, the package manager and the Appboy instance.
     */
    private Application app;
    private MainScreen main;

    @Before
    public void setUp() {
        // Opened before every test, so each test starts from its own main screen.
        app = RuntimeEnvironment.getApplication();
        main = MainScreen.open();
    }

    /** The page's answer to the script the app evaluated (no script engine runs here). */
    private void pageAnswers(String script, String value) {
        // Checking the script first ties the answer to the expected evaluation, because only the
        // most recent callback is kept.
        assertEquals(script, shadowOf(main.webView).getLastEvaluatedJavascript());
        shadowOf(main.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    @Test
    public void loginWithASessionHandsTheCookieToThePage() throws Exception {
        // Signing in before navigating lets the login scheme find a session to pass on.
        MainScreen.signIn(COOKIE);
        assertTrue(main.navigate("stayapp://login"));
        // The app consumes the scheme and loads a javascript: URL that calls App.auth with the
        // encoded cookie.
        assertEquals("javascript:App.auth('" + URLEncoder.encode(COOKIE, "UTF-8") + "');", main.lastLoaded());
    }

    @Test
    public void loginFromAnotherSitesPageHandsItNoCookie() {
        MainScreen.signIn(COOKIE);
        // This page is on another host and names the app's host only in its query. The test
        // expects the host part of the URL to decide, not a substring match.
        main.webView.loadUrl("https://partner.example/deal?ref=mtour.stayapp.example");
        assertTrue(main.navigate("stayapp://login"));
        assertTrue(main.navigate("https://tour.stayapp.example/auth/login.html"));
        // Both login URLs are consumed, yet nothing new is loaded: no App.auth call and no login
        // page, so the partner page is still the last one.
        assertEquals("https://partner.example/deal?ref=mtour.stayapp.example", main.lastLoaded());
    }

    @Test
    public void loginWithoutASessionShowsTheLoginScreen() {
        MainScreen.signOut();
        // With no session, the same scheme opens the login screen instead of calling the page.
        assertTrue(main.navigate("stayapp://login"));
        assertTrue(main.top() instanceof LoginFragment);
    }

    @Test
    public void windowOpenStacksThePageAndWindowCloseTakesItAway() {
        // Uri.encode escapes ':' and '/', so the nested address stays one value of the url
        // parameter.
        assertTrue(main.navigate("stayapp://window.open?url=" + Uri.encode("http://tour.stayapp.example/checkinnow/terms")));
        // window.open stacks a WebFragment whose own WebView loads the decoded address.
        WebFragment window = (WebFragment) main.top();
        assertEquals("http://tour.stayapp.example/checkinnow/terms",
                shadowOf(window.getView().<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        // The test expects window.close to remove that fragment, leaving nothing on top.
        assertTrue(main.navigate("stayapp://window.close"));
        assertNull(main.top());
    }

    @Test
    public void brazeLogsThePagesEventWithItsProperties() throws Exception {
        // The callback parameter names the page function to evaluate, and name becomes the event
        // name.
        assertTrue(main.navigate("stayapp://braze?callback=App.hotelLog&name=view_hotel"));
        // The app evaluates the callback name followed by "();". The page's JSON object becomes
        // the event's properties.
        pageAnswers("App.hotelLog();", "{\"hotel\":\"H7\",\"nights\":2}");
        List<Appboy.CustomEvent> events = Appboy.getInstance(app).getLoggedCustomEvents();
        // The newest logged event is the one this navigation added.
        Appboy.CustomEvent event = events.get(events.size() - 1);
        assertEquals("view_hotel", event.name);
        assertEquals("H7", event.properties.getJsonObject().getString("hotel"));
        // nights reads back as int 2, so JSON numbers keep their number type in the properties.
        assertEquals(2, event.properties.getJsonObject().getInt("nights"));
    }

    @Test
    public void brazePaylogLogsEachPurchaseOfThePage() {
        // Counting first means only purchases added by this navigation are checked, whatever the
        // Appboy instance already holds.
        int before = Appboy.getInstance(app).getLoggedPurchases().size();
        assertTrue(main.navigate("stayapp://braze_paylog?callback=App.payLog"));
        // The answer is an array of two purchases, and each must be logged on its own, which gives
        // before + 2.
        pageAnswers("App.payLog();", "[{\"productId\":\"H7\",\"price\":99000,\"currencyCode\":\"KRW\",\"quantity\":1},"
                + "{\"productId\":\"T3\",\"price\":15000,\"currencyCode\":\"KRW\",\"quantity\":2}]");
        List<Appboy.Purchase> purchases = Appboy.getInstance(app).getLoggedPurchases();
        assertEquals(before + 2, purchases.size());
        Appboy.Purchase last = purchases.get(purchases.size() - 1);
        assertEquals("T3", last.productId);
        // BigDecimal.equals also compares scale, so the price must arrive as 15000 with scale 0.
        assertEquals(BigDecimal.valueOf(15000), last.price);
        assertEquals(2, last.quantity);
    }

    @Test
    public void loginPageWithoutASessionShowsTheLoginScreen() {
        MainScreen.signOut();
        // The return address is on the app's own host, as HostConst reports it.
        String retUrl = "https://" + HostConst.getHost() + "/checkinnow/mypage";
        // The login page URL is handled like the login scheme. Without a session it is consumed
        // and the login screen is shown.
        assertTrue(main.navigate("https://tour.stayapp.example/auth/login.html?retUrl=" + Uri.encode(retUrl)));
        assertTrue(main.top() instanceof LoginFragment);
        // An ordinary app page is not consumed (false), so the WebView loads it itself.
        assertFalse(main.navigate("https://tour.stayapp.example/checkinnow/hotel?no=7"));
    }

    @Test
    public void loginPageDropsAReturnAddressOnAnotherSite() {
        MainScreen.signOut();
        // The return address is on another site and names the app's host only in its query.
        String retUrl = "https://partner.example/?to=" + HostConst.getHost();
        assertTrue(main.navigate("https://tour.stayapp.example/auth/login.html?retUrl=" + Uri.encode(retUrl)));
        // The test expects the login screen's field with to stay null when the return address is
        // off-site.
        assertNull(ReflectionHelpers.getField(main.top(), "with"));
    }

    @Test
    public void otherSchemesGoToTheirApp() {
        // A URL with an unknown scheme is consumed and handed to whatever app handles that scheme.
        assertTrue(main.navigate("kakaolink://send?appkey=k1&msg=hi"));
        Intent other = main.nextStarted();
        assertEquals("kakaolink://send?appkey=k1&msg=hi", other.getDataString());
        // The intent carries the full URL as its data and is marked BROWSABLE.
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void otherSchemeWithoutItsAppOpensTheStorePage() {
        // The store intent the app is expected to fall back to, registered below so that it
        // resolves.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, market);
        // With checkActivities on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException, which plays an absent app.
        shadowOf(app).checkActivities(true);

        assertTrue(main.navigate("kakaolink://send?appkey=k1&msg=hi"));
        // The scheme's own intent fails, so the next started intent is the store page.
        assertEquals(store.getData(), main.nextStarted().getData());
        // A toast tells the user the app is not installed.
        assertEquals(app.getString(R.string.alert_msg_application_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sslErrorIsToldAndThePageCancelled() {
        // One-element arrays let the anonymous handler set flags that the test reads afterwards.
        boolean[] proceeded = {false};
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // An expired-certificate error, which picks the matching message in the dialog.
        SslError error = new SslError(SslError.SSL_EXPIRED, new SslCertificate("tour.stayapp.example", "CA", "20200101000000Z", "20210101000000Z"));
        // The client is called directly, as the WebView would call it on a bad certificate.
        shadowOf(main.webView).getWebViewClient().onReceivedSslError(main.webView, handler, error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the app's fixed text for SSL_EXPIRED.
        assertEquals("이 사이트의 보안 인증서가 만료되었습니다.\n안전하지 않은 연결이므로 페이지를 열 수 없습니다.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling runs the click's work, after which the page must be cancelled and never allowed
        // to proceed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertTrue(cancelled[0]);
        assertFalse(proceeded[0]);
    }

    @Test
    public void pageSettingsBlockPlainHttpContentOnSecurePages() {
        // HTTP subresources on HTTPS pages are never loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void downloadGoesToTheDownloadManager() {
        // Arguments are URL, user agent, content disposition, MIME type and length.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("https://tour.stayapp.example/files/voucher.pdf",
                "ua", "attachment", "application/pdf", 1024);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One download produces exactly one DownloadManager request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://tour.stayapp.example/files/voucher.pdf"), shadowOf(request).getUri());
        // The title is the last path segment of the URL.
        assertEquals("voucher.pdf", shadowOf(request).getTitle().toString());
    }

    @Test
    public void downloadOfABlobIsLeftAndOneWithoutAPathTakesTheServersFileName() {
        // A blob: URL is ignored, so it adds no request.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("blob:https://tour.stayapp.example/5d1c",
                "ua", "attachment", "application/pdf", 1024);
        // This URL has no path, so the title comes from the filename in Content-Disposition.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("https://tour.stayapp.example?voucher=7",
                "ua", "attachment; filename=\"voucher7.pdf\"", "application/pdf", 1024);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One request in all shows that the blob download was skipped.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("voucher7.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
    }

    @Test
    public void fileChooserAnswersThePageWhenTheChooserCloses() {
        // The read permission is granted first, so the test expects the chooser to start at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean[] answered = {false};
        // The page counts as answered only when it receives null, which is what a cancelled
        // chooser gives.
        ValueCallback<Uri[]> page = value -> answered[0] = value == null;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // true means the app took the callback and will answer it later.
        assertTrue(shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, page, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return pick;
            }
        }));
        ShadowActivity.IntentForResult chooser = shadowOf(main.activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 6991.
        assertEquals(6991, chooser.requestCode);
        // The intent from createIntent is started as it is.
        assertEquals(pick, chooser.intent);
        // A pick (RESULT_OK) is read by FileChooserParams.parseResult, which needs the WebView's provider.
        shadowOf(main.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Cancelling answers the page with null.
        assertTrue(answered[0]);
        // After answering, the activity drops the callback, so no later result can reach it again.
        assertNull(main.activity.valueCallbacks);
    }

    @Test
    public void popupConsumesThePagesAppLinks() {
        // The popupUrl extra makes the main activity show a PopupFragment on start.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("popupUrl", "http://mtour.stayapp.example/checkinnow/popup/notice.html")).setup().get();
        // Idling lets the fragment transaction and the popup's first load run.
        MainScreen.idle();
        // The popup is found by its class name, which serves as its tag.
        PopupFragment popup = (PopupFragment) shown.getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getName());
        WebView page = popup.getView().findViewById(R.id.popup_webview);
        // The popup's own client also consumes the app's scheme.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "stayapp://window.close"));
        // After window.close from the popup, the main WebView has loaded the main page URL.
        assertEquals(UrlConst.URL_MAIN, shadowOf(shown.getWebView()).getLastLoadedUrl());
    }
}
