/*
 * Tests how the intro screen starts the app against a StubServer: the first-run permission notice,
 * the forced and recommended update dialogs, the popup address, the splash image, and the URLs
 * that deep links and launcher shortcuts pass to the main screen. Each test starts its own server
 * and grants the phone permission. mainIntentOf and versionDialogFor mark the notice as already
 * shown, build the intro, and wait on the main looper until a started intent or a dialog appears.
 */
package com.valmefen.app.stay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.consts.SplashConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.Splash;
import com.valmefen.app.stay.util.VolleySingleton;
import com.valmefen.library.ui.dialog.PermissionDialog;
import com.valmefen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so changes a test makes to its data do not carry over.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // With the phone permission held, the start is not paused for it; popupUrlOfTheStart
        // denies it to hold the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the server's answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds of wall-clock time; fail throws an AssertionError once it
        // passes.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the callbacks that the answers from other threads have posted; the 20 ms
            // sleep gives those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private Intent mainIntentOf(Intent launch) throws InterruptedException {
        // Marks the notice as already shown, so the start goes straight past it.
        Property.setValue(app, "PermissionNoti", "EmitFirst", true);
        Robolectric.buildActivity(IntroActivity.class, launch).setup();
        Intent[] started = new Intent[1];
        // The lambda stores its result in a one-element array, because captured locals must be
        // effectively final. getNextStartedActivity removes the intent it returns.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private AlertDialog versionDialogFor(String key, String version) throws InterruptedException {
        // Changes the server's version data before the intro starts, so the version check reads
        // the new value under the given key.
        JsonObject info = server.data().getAsJsonObject("appVersion").getAsJsonObject("checkinnow");
        info.addProperty(key, version);
        Property.setValue(app, "PermissionNoti", "EmitFirst", true);
        Robolectric.buildActivity(IntroActivity.class).setup();
        // Waits for any AlertDialog to become the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunShowsPermissionNoticeThenMainScreenWithMainUrl() throws Exception {
        // EmitFirst is not set, so this is a first run and the notice shows.
        Robolectric.buildActivity(IntroActivity.class).setup();
        PermissionDialog notice = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.tv_ok).performClick();
        // Tapping OK on the notice stores the flag as true.
        assertTrue(Property.getValue(app, "PermissionNoti", "EmitFirst", false));

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertEquals(UrlConst.URL_MAIN, shadowOf(main.getWebView()).getLastLoadedUrl());
        // The version check must have asked the server with v=2.8.9.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/api/app/v1/tour/versions") && "2.8.9".equals(r.param("v"))));
    }

    @Test
    public void secondRunGoesStraightOnWithoutNotice() throws Exception {
        Intent main = mainIntentOf(new Intent(app, IntroActivity.class));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        // Without a "url" extra, the main screen loads its default page.
        assertFalse(main.hasExtra("url"));
    }

    @Test
    public void forceUpdateStopsTheStartWithTheUpdateDialog() throws Exception {
        AlertDialog dialog = versionDialogFor("min", "9.0.0");
        assertEquals(app.getString(R.string.intro_msg_update_force), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store listing, a market URI built from the package name.
        // Nothing starts after it, so the start stops at the update.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recommendedUpdateCanBeLeftForLater() throws Exception {
        AlertDialog dialog = versionDialogFor("recent", "9.0.0");
        assertEquals(app.getString(R.string.intro_msg_update_recommend), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button leaves the update for later, and the start goes on to the main
        // screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /**
     * The popup address that the start hands on. The phone permission holds the version check (and
     * with it the hand-on) until the popup's answer is in.
     */
    private String popupUrlOfTheStart() throws InterruptedException {
        // Denying the phone permission holds the version check. The listener flags the moment the
        // popup request finishes; |= keeps the flag true once set.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        boolean[] answered = new boolean[1];
        RequestQueue.RequestEventListener listener = (request, event) ->
                answered[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().equals(UrlConst.API_MOBILE_GET_APP_POPUP);
        VolleySingleton.getInstance(app).getRequestQueue().addRequestEventListener(listener);
        Property.setValue(app, "PermissionNoti", "EmitFirst", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitFor(() -> answered[0]);
        VolleySingleton.getInstance(app).getRequestQueue().removeRequestEventListener(listener);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Drops the intents recorded so far, so the intent read next is the one started after the
        // permission result.
        shadowOf(app).clearNextStartedActivities();
        // Calling the callback directly stands for the system's answer granting the permission.
        intro.onRequestPermissionsResult(617, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0].getStringExtra("popupUrl");
    }

    @Test
    public void theAppPopupIsOpenedOnTheSecureOwnHost() throws Exception {
        String popup = "https://mtour.stayapp.example/checkinnow/popup/notice.html";
        // The first start returns the address from the server's default data. The second returns
        // the first popup entry's changed PopupURL, which shows the address comes from the
        // server's answer.
        assertEquals(popup, popupUrlOfTheStart());
        server.data().getAsJsonArray("appPopup").get(0).getAsJsonObject().addProperty("PopupURL", popup.replace("notice", "event"));
        assertEquals(popup.replace("notice", "event"), popupUrlOfTheStart());
    }

    @Test
    public void theSplashImageOfThePreviousStartIsShownThenClosed() throws Exception {
        File image = new File(app.getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40 by 30 PNG in the cache directory serves as the splash image for both keys given
            // below.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first run's permission notice holds the start, which then stores no splash data of its own.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        SplashConst.setSplashData(app, "{\"UseAndAnimation\":\"false\",\"ANDXXXHDPI\":\"" + image + "\",\"ANDTablet\":\"" + image + "\"}");
        Thread[] closedOn = new Thread[1];
        // The callback records the thread it ran on, for the check below.
        new Splash(intro).onStart(() -> closedOn[0] = Thread.currentThread());
        waitFor(() -> {
            // Each poll advances the looper by 100 ms, so the splash's delayed steps come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return closedOn[0] != null;
        });
        // Shown, moved and closed on the main thread, after the image is in.
        assertSame(Looper.getMainLooper().getThread(), closedOn[0]);
        ImageView splash = intro.findViewById(R.id.normal_splash);
        assertTrue(splash.getVisibility() == View.VISIBLE && splash.getDrawable() != null);
    }

    @Test
    public void deepLinkHandsItsUrlToTheMainScreen() throws Exception {
        String page = "http://mtour.stayapp.example/checkinnow/hotel?no=7";
        // The page goes in encoded as the link's url parameter. The main intent must carry it
        // decoded, together with isDeepLink 1; the default of -1 reveals a missing extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConst.SCHEME + "://open?url=" + Uri.encode(page)));
        Intent main = mainIntentOf(link);
        assertEquals(page, main.getStringExtra("url"));
        assertEquals(1, main.getIntExtra("isDeepLink", -1));
    }

    @Test
    public void launcherShortcutsOpenTheirPages() throws Exception {
        Map<String, String> pages = Map.of(
                "com.valmefen.shortcut.special.price", UrlConst.URL_SHORTCUT_SPECIAL_PRICE,
                "com.valmefen.shortcut.housing.search", UrlConst.URL_SHORTCUT_HOUSING_SEARCH,
                "com.valmefen.shortcut.ticket.search", UrlConst.URL_SHORTCUT_TICKET_SEARCH,
                "com.valmefen.shortcut.event.coupon", UrlConst.URL_SHORTCUT_EVENT_COUPON);
        // Reads the shortcuts XML named in the launcher activity's metadata. Each intent tag in it
        // is launched through mainIntentOf, and its url extra must match the page mapped to its
        // action.
        ActivityInfo launcher = app.getPackageManager().getActivityInfo(new ComponentName(app, IntroActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser shortcuts = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        String android = "http://schemas.android.com/apk/res/android";
        Set<String> opened = new HashSet<>();
        for (int event = shortcuts.next(); event != XmlResourceParser.END_DOCUMENT; event = shortcuts.next()) {
            if (event == XmlResourceParser.START_TAG && shortcuts.getName().equals("shortcut")) {
                // getAttributeResourceValue falls back to 0, and getString(0) throws, so a
                // shortcut without a label fails here.
                assertFalse(app.getString(shortcuts.getAttributeResourceValue(android, "shortcutShortLabel", 0)).isEmpty());
            } else if (event == XmlResourceParser.START_TAG && shortcuts.getName().equals("intent")) {
                String action = shortcuts.getAttributeValue(android, "action");
                Intent launch = new Intent(action).setClassName(shortcuts.getAttributeValue(android, "targetPackage"), shortcuts.getAttributeValue(android, "targetClass"));
                assertEquals(pages.get(action), mainIntentOf(launch).getStringExtra("url"));
                opened.add(action);
            }
        }
        // Set equality: every expected action was opened, and no other.
        assertEquals(pages.keySet(), opened);
    }
}
