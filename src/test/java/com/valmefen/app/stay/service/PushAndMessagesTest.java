/*
 * Covers push and message paths around the screens: FCMMessaingService turning a data message into
 * a notification and handing new tokens to Appboy, an Appboy in-app message held back during the
 * intro and clicked on the main screen, and the startup log sent through the Volley queue. setUp
 * starts a StubServer, grants READ_PHONE_STATE, sets the PermissionNoti EmitFirst property and
 * turns push agreement off before each test, and tearDown stops the server. The tests build
 * services and activities by hand and also act for the system, for example by starting the intent
 * saved in a notification.
 */
package com.valmefen.app.stay.service;

import static com.valmefen.app.stay.activity.IntroActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.appboy.Appboy;
import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmefen.app.stay.activity.IntroActivity;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.record.RecordNotificationReceive;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.VolleySingleton;
import com.valmefen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushAndMessagesTest {
    /**
     * The link given to the in-app message and expected in the main WebView after its click.
     */
    private static final String PAGE = "http://mtour.stayapp.example/checkinnow/event/7";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Property.setValue(app, "PermissionNoti", "EmitFirst", true);
        FCMConst.setPushAgreement(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an in-app message whose click action is URI with the given address; only
     * getClickAction and getUri are overridden.
     */
    private static IInAppMessage linkMessage(String url) {
        return new IInAppMessage() {
            @Override
            public ClickAction getClickAction() {
                return ClickAction.URI;
            }

            @Override
            public Uri getUri() {
                return Uri.parse(url);
            }
        };
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensTheMainScreenWithTheBadgeLowered() throws Exception {
        FCMMessaingService service = Robolectric.buildService(FCMMessaingService.class).create().get();
        // With _ab set to true a notification is posted; the second test shows a message without
        // it posts none.
        service.onMessageReceived(new RemoteMessage.Builder("stay@fcm").addData("_ab", "true").addData("t", "Sale")
                .addData("a", "Rooms at half price").addData(RecordNotificationReceive.class.getName(), "1").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification uses notificationChannelAll, takes t as its title, and the
        // badge count rises to 1.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("notificationChannelAll", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, FCMConst.getNotificationCount(app));

        // Robolectric keeps the intent inside the PendingIntent; starting IntroActivity with it
        // plays the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class, tap).setup();
        Intent[] started = new Intent[1];
        // The intro moves on to MainActivity asynchronously; the one-slot array lets the lambda
        // keep the started intent once the poll sees it, and the badge must then be back at 0.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(0, FCMConst.getNotificationCount(app));
    }

    @Test
    public void otherPushesAreLeftAloneAndNewTokensGoToBraze() {
        FCMMessaingService service = Robolectric.buildService(FCMMessaingService.class).create().get();
        // Without _ab the service posts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("stay@fcm").addData("t", "not Braze's").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The token must come back from Appboy as its registered push token.
        service.onNewToken("token-1");
        assertEquals("token-1", Appboy.getInstance(app).getRegisteredPushToken());
    }

    @Test
    public void inAppMessageWaitsForTheIntroThenItsClickLoadsTheLinkInTheMainWebView() throws Exception {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        AppboyInAppMessageManager.getInstance().addInAppMessage(linkMessage(PAGE));
        // While IntroActivity is up, the added message is not displayed.
        assertNull(AppboyInAppMessageManager.getInstance().getDisplayedInAppMessage());
        // The intro is taken down to destroyed before MainActivity is built.
        intro.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        WebView webView = main.getWebView();
        // onPageStarted is called by hand with the last loaded URL to run the client's page-start
        // step; after it clickDisplayedInAppMessage must return true, and the message's URI lands
        // in the same WebView.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        assertTrue(AppboyInAppMessageManager.getInstance().clickDisplayedInAppMessage());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startLogReachesTheLogServerWithTheDevicesValues() throws Exception {
        // CopyOnWriteArrayList lets the finished-request listener add URLs while the poll reads
        // them.
        List<String> sent = new CopyOnWriteArrayList<>();
        VolleySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        Robolectric.buildActivity(IntroActivity.class).setup();
        StubServer.Request[] log = new StubServer.Request[1];
        // The log is found by path among the StubServer's recorded requests; the second wait
        // checks the Volley queue finished the request to the log host's https address.
        waitFor(() -> (log[0] = server.requests().stream().filter(r -> r.path.equals("/elog/tour.app.info")).findFirst().orElse(null)) != null);
        waitFor(() -> sent.contains("https://es.stayapp.example/elog/tour.app.info"));
        // Its json parameter must name the site and the startup action, and carry 2.8.9, the same
        // version the app info screen shows as current.
        JsonObject json = JsonParser.parseString(log[0].param("json")).getAsJsonObject();
        assertEquals("checkinnow.app", json.get("site").getAsString());
        assertEquals("startup", json.get("action").getAsString());
        assertEquals("2.8.9", json.getAsJsonObject("appinfo").get("app_version").getAsString());
    }
}
