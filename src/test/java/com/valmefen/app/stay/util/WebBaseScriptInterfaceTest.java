/*
 * Calls each method of the page's "device" bridge the way the main page does and checks its
 * visible effect: Facebook app events read back from the SDK's log, Google Analytics hits, started
 * intents, stacked fragments and scripts loaded into the main WebView. Most requests are URLs
 * under BRIDGE whose query carries the arguments. lastFacebookEvent parses the JSON of the newest
 * event that the SDK logged. setUp opens a fresh main screen for each test and switches on the
 * SDK's app-event logging so those events can be read. Malformed requests must show one toast and
 * change nothing else.
 */
package com.valmefen.app.stay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.WebFragment;
import com.valmefen.app.stay.widget.InterparkInAppBrowser;
import com.valmefen.app.stay.widget.SubWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J13: each method of the "device" / "android" bridge, called as the main page calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebBaseScriptInterfaceTest {
    /**
     * Base URL that the bridge request paths and queries are appended to.
     */
    private static final String BRIDGE = "http://tour.stayapp.example/checkinnow/";

    private Application app;
    private MainScreen main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = MainScreen.open();
        // The Facebook SDK's own log of each app event it creates.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * Keeps the last log message under the SDK's app-event tag that starts with the prefix. It
     * drops the prefix and the final character, the closing quote, so "Created app event '{...}'"
     * yields "{...}".
     */
    private static JSONObject lastFacebookEvent() throws Exception {
        String created = "Created app event '";
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith(created)) {
                last = item.msg.substring(created.length(), item.msg.length() - 1);
            }
        }
        return new JSONObject(last);
    }

    @Test
    public void fbLogEventLogsThePurchaseWithItsValues() throws Exception {
        // value=12000 becomes _valueToSum, and the other parameters reach the event as strings.
        main.device().appFbLogEvent(BRIDGE + "appFbLogEvent?event=fb_mobile_purchase&fb_num_items=2&fb_content_id=H7"
                + "&fb_content_type=product&fb_currency=KRW&value=12000");
        JSONObject event = lastFacebookEvent();
        assertEquals("fb_mobile_purchase", event.getString("_eventName"));
        assertEquals(12000, event.getDouble("_valueToSum"), 0);
        assertEquals("2", event.getString("fb_num_items"));
        assertEquals("H7", event.getString("fb_content_id"));
        assertEquals("KRW", event.getString("fb_currency"));
    }

    @Test
    public void customAudiencePixelLogsTheBookingOfEachProduct() throws Exception {
        // type=2 logs a purchase. The comma-separated codes become the JSON array ["H7","H8"] and
        // purchase becomes the value.
        main.device().appFbCustomAudiencePixel(BRIDGE + "appFbCustomAudiencePixel?type=2&productCode=H7,H8&purchase=99000");
        JSONObject event = lastFacebookEvent();
        assertEquals("fb_mobile_purchase", event.getString("_eventName"));
        assertEquals(99000, event.getDouble("_valueToSum"), 0);
        assertEquals("[\"H7\",\"H8\"]", event.getString("fb_content_id"));
        assertEquals("product", event.getString("fb_content_type"));
    }

    @Test
    public void customAudiencePixelOfADetailPageLogsTheViewOfItsOneProduct() throws Exception {
        // type=1 with a single code logs a content view. The expected value is 1000 even though no
        // amount was passed.
        main.device().appFbCustomAudiencePixel(BRIDGE + "appFbCustomAudiencePixel?type=1&productCode=H7");
        JSONObject event = lastFacebookEvent();
        assertEquals("fb_mobile_content_view", event.getString("_eventName"));
        assertEquals(1000, event.getDouble("_valueToSum"), 0);
        assertEquals("[\"H7\"]", event.getString("fb_content_id"));
    }

    @Test
    public void newInstallUserAdIdGoesBackToTheMembersPage() throws Exception {
        // The session row carries this cookie. With no session, the next test gets the login
        // screen instead.
        MainScreen.signIn("tempinterparkGUEST=G7|id=member7");
        main.device().appGetNewInstallUserAdId();
        MainScreen.waitFor(() -> main.lastLoaded().startsWith("javascript:GetBackUserInfoFromApp("));
        String script = main.lastLoaded();
        // Takes the JSON between the first '(' and the final character, the closing parenthesis of
        // GetBackUserInfoFromApp(...).
        JSONObject info = new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), info.getString("adid"));
        assertEquals("a", info.getString("os"));
        assertEquals("exampletourapp", info.getString("appName"));
    }

    @Test
    public void newInstallUserAdIdWithoutASessionShowsTheLogin() {
        MainScreen.signOut();
        main.device().appGetNewInstallUserAdId();
        assertTrue(main.top() instanceof LoginFragment);
    }

    @Test
    public void externalLinkOpensTheUrlInAnotherApp() {
        // The target URL is sent encoded and is expected back decoded as the data of a VIEW
        // intent.
        main.device().appExternalLink(BRIDGE + "appExternalLink?url=" + android.net.Uri.encode("https://partner.example/event?id=3"));
        Intent view = main.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://partner.example/event?id=3", view.getDataString());
    }

    @Test
    public void mapOpensTheMapAppOfEachProvider() {
        // The encoded title comes back as %20, with its parentheses left as they are.
        String place = "&title=" + android.net.Uri.encode("Seoul Station (KTX)") + "&lat=37.5547&lng=126.9707";
        main.device().appMap(BRIDGE + "appMap?provider=google" + place);
        assertEquals("geo:37.5547,126.9707?q=37.5547,126.9707(Seoul%20Station%20(KTX))", main.nextStarted().getDataString());
        main.device().appMap(BRIDGE + "appMap?provider=naver" + place);
        assertEquals("navermaps://?menu=location&lat=37.5547&lng=126.9707&title=Seoul%20Station%20(KTX)", main.nextStarted().getDataString());
        main.device().appMap(BRIDGE + "appMap?provider=daum" + place);
        // The third provider value keeps only the coordinates and drops the title.
        assertEquals("daummaps://look?p=37.5547,126.9707", main.nextStarted().getDataString());
    }

    @Test
    public void mapWithoutAProviderOpensTheGeoMap() {
        main.device().appMap(BRIDGE + "appMap?title=Seoul&lat=37.5547&lng=126.9707");
        // With no provider, the geo URI is used.
        assertEquals("geo:37.5547,126.9707?q=37.5547,126.9707(Seoul)", main.nextStarted().getDataString());
    }

    @Test
    public void openWebBrowserPicksTheSubWebViewTheInAppBrowserOrTheMainPage() {
        // With mode 1 the still-encoded URL goes to SubWebActivity as it is. With mode 0 and the
        // app's host, the main page loads it decoded as event?id=3, and a foreign host goes to the
        // in-app browser.
        String ours = "http://tour.stayapp.example/checkinnow/event%3Fid%3D3";
        main.device().openWebBrowser(ours, 1);
        Intent sub = main.nextStarted();
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(ours, sub.getStringExtra(SubWebActivity.SUB_WEBVIEW_APP_URL));

        main.device().openWebBrowser("https://partner.example/event", 0);
        Intent browser = main.nextStarted();
        assertEquals(InterparkInAppBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://partner.example/event", browser.getStringExtra(InterparkInAppBrowser.IN_APP_URL));

        main.device().openWebBrowser(ours, 0);
        MainScreen.idle();
        assertEquals("http://tour.stayapp.example/checkinnow/event?id=3", main.lastLoaded());
    }

    @Test
    public void openWebBrowserKeepsAnotherSiteNamingOurHostOutOfTheMainPage() {
        String loaded = main.lastLoaded();
        // The app's host appears only in the query here, so this URL must still go to the in-app
        // browser and the main page must stay as it was.
        String other = "https://partner.example/go?to=tour.stayapp.example";
        main.device().openWebBrowser(other, 0);
        assertEquals(other, main.nextStarted().getStringExtra(InterparkInAppBrowser.IN_APP_URL));
        assertEquals(loaded, main.lastLoaded());
    }

    @Test
    public void gaTrackingCodeSendsTransactionItemAndPageHits() {
        main.device().appGATrackingCode(BRIDGE + "appGATrackingCode?type=transaction&id=R1&affiliation=stay&revenue=99000&shipping=0");
        main.device().appGATrackingCode(BRIDGE + "appGATrackingCode?type=item&id=R1&name=Hotel&sku=H7&category=hotel&price=99000&quantity=1");
        main.device().appGATrackingCode(BRIDGE + "appGATrackingCode?type=url&url=/checkinnow/done");
        List<Map<String, String>> hits = ((AnalyticsApplication) app).getDefaultTracker().getHits();
        // The three calls are the tracker's last three hits, in call order.
        Map<String, String> transaction = hits.get(hits.size() - 3);
        assertEquals("transaction", transaction.get("&t"));
        assertEquals("R1", transaction.get("&ti"));
        // Revenue is recorded as 99000.0 and the currency as KRW, though the request names no
        // currency.
        assertEquals("99000.0", transaction.get("&tr"));
        assertEquals("KRW", transaction.get("&cu"));
        Map<String, String> item = hits.get(hits.size() - 2);
        assertEquals("item", item.get("&t"));
        assertEquals("H7", item.get("&ic"));
        assertEquals("1", item.get("&iq"));
        Map<String, String> page = hits.get(hits.size() - 1);
        assertEquals("screenview", page.get("&t"));
        assertEquals(app.getString(R.string.ga_screen_name_category_web) + " - /checkinnow/done", page.get("&cd"));
    }

    @Test
    public void windowOpenStacksThePageAndWindowCloseTakesItAway() {
        main.device().appWindowOpen(BRIDGE + "appWindowOpen?url=" + android.net.Uri.encode("http://tour.stayapp.example/checkinnow/terms"));
        // The opened page is the top fragment over the content view, and appWindowClose leaves
        // none.
        WebFragment window = (WebFragment) main.top();
        assertEquals("http://tour.stayapp.example/checkinnow/terms",
                shadowOf(window.getView().<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        main.device().appWindowClose();
        assertNull(main.top());
    }

    @Test
    public void onepayConfirmTellsTheMainPageTheCardIsRegistered() {
        main.device().onepayConfirm(BRIDGE + "onepayConfirm");
        MainScreen.idle();
        // Registering the card makes the main page run onRegisterPayment with result=success.
        assertEquals("javascript:onRegisterPayment('result=success')", main.lastLoaded());
    }

    @Test
    public void malformedRequestsShowTheToastAndDoNothingElse() {
        String loaded = main.lastLoaded();
        // A url value that is not a link, and an event call with no event name, each end in the
        // malformed-URL toast.
        main.device().appExternalLink(BRIDGE + "appExternalLink?url=not%20a%20link");
        assertEquals(app.getString(R.string.toast_msg_malformed_url), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts here makes the second check prove that the second call made its own
        // toast.
        ShadowToast.reset();
        main.device().appFbLogEvent(BRIDGE + "appFbLogEvent?value=1");
        assertEquals(app.getString(R.string.toast_msg_malformed_url), ShadowToast.getTextOfLatestToast());
        // No activity was started, and the page's last loaded URL is the one from before these
        // calls.
        assertNull(main.nextStarted());
        assertEquals(loaded, main.lastLoaded());
    }
}
