/*
 * Drives the page's location request through the main screen's "device" bridge, from the
 * permission prompt and progress dialog to the script that hands a fix back to the page. Each test
 * calls appLocation with a URL that names the page function Map.here. It then pushes a GPS fix
 * through the shadow LocationManager and checks the javascript: URL last loaded into a WebView.
 * The tests also cover denial, a 25-second timeout, location services switched off, a destroyed
 * first screen and a sub WebView. Each assertion follows MainScreen.idle or an explicit looper
 * advance, because dialogs, toasts and listener callbacks are all posted to the main looper.
 */
package com.valmefen.app.stay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.widget.CustomProgressDialog;
import com.valmefen.app.stay.widget.SubWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J15: the page asks for the device's location through appLocation and gets it in its callback. */
@RunWith(RobolectricTestRunner.class)
public class AppLocationTest {
    /**
     * The callback parameter names the dotted page function that receives the fix, and callback()
     * below builds the matching script for "Map.here".
     */
    private static final String ASK = "http://tour.stayapp.example/appLocation?callback=Map.here";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pushes a GPS-provider fix through the shadow LocationManager, then drains the main looper so
     * that listeners have run before the caller asserts. Latitude comes first here, but the page's
     * script takes longitude first.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        MainScreen.idle();
    }

    /**
     * The expected script walks window along "Map.here" split at the dots, and it calls the final
     * member with (longitude, latitude) only when that member is a function. For fix(37.5665,
     * 126.978) the URL ends in ("Map.here", 126.978, 37.5665). Java's double-to-string builds it,
     * so the app must format the numbers the same way.
     */
    private static String callback(double longitude, double latitude) {
        return "javascript:(function(n,x,y){var o=window,p=n.split('.'),i;for(i=0;i<p.length-1&&o;i++){o=o[p[i]];}if(o&&typeof o[p[i]]==='function'){o[p[i]](x,y);}})("
                + "\"Map.here\", " + longitude + ", " + latitude + ");";
    }

    /**
     * ShadowDialog keeps dialogs after they are dismissed, so a dialog counts only while it is
     * still showing.
     */
    private static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog && d.isShowing());
    }

    @Test
    public void firstAskRequestsThePermissionThenHandsTheFixToThePageCallback() {
        MainScreen main = MainScreen.open();
        main.device().appLocation(ASK);
        MainScreen.idle();
        // The app asks for fine location with request code 44, and the same code is fed back to
        // onRequestPermissionsResult below.
        assertEquals(44, shadowOf(main.activity).getLastRequestedPermission().requestCode);
        assertTrue(progressShowing());

        // The shadow grant and the result callback are separate, so later permission checks pass
        // only because the grant is made as well.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.activity.onRequestPermissionsResult(44, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        MainScreen.idle();
        assertEquals(app.getString(R.string.location_msg_update), ShadowToast.getTextOfLatestToast());
        fix(37.5665, 126.978);
        assertEquals(callback(126.978, 37.5665), main.lastLoaded());
        // The progress dialog closes once the fix has been turned into the page's script.
        assertFalse(progressShowing());
    }

    @Test
    public void deniedPermissionClosesTheProgressAndLeavesThePage() {
        MainScreen main = MainScreen.open();
        main.device().appLocation(ASK);
        main.activity.onRequestPermissionsResult(44, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        MainScreen.idle();
        assertFalse(progressShowing());
        fix(37.5665, 126.978);
        // Because the request was denied, the later fix yields no script, and the last loaded URL
        // is still not a javascript: one.
        assertFalse(main.lastLoaded().startsWith("javascript:"));
    }

    @Test
    public void noFixIn25SecondsClosesTheProgressWithAToast() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreen main = MainScreen.open();
        main.device().appLocation(ASK);
        MainScreen.idle();
        assertTrue(progressShowing());
        // This advances the main looper's clock by 25 seconds and fires the timeout posted when
        // the request began. A shorter wait would leave the progress dialog showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(progressShowing());
        assertEquals(app.getString(R.string.toast_msg_fail_get_current_position), ShadowToast.getTextOfLatestToast());
        fix(37.5665, 126.978);
        // A fix that arrives after the timeout no longer reaches the page.
        assertFalse(main.lastLoaded().startsWith("javascript:"));
    }

    @Test
    public void withLocationOffThePageIsSentToTheLocationSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location services off, the request shows a prompt instead of the progress dialog.
        shadowOf(manager).setLocationEnabled(false);
        MainScreen main = MainScreen.open();
        main.device().appLocation(ASK);
        MainScreen.idle();
        assertFalse(progressShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_msg_require), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, main.nextStarted().getAction());
    }

    @Test
    public void aNewMainScreenGetsTheFixAfterTheFirstOneClosed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreen first = MainScreen.open();
        first.device().appLocation(ASK);
        fix(1, 2);
        // The first screen has its fix and is destroyed. The assertion below fails if the next fix
        // goes only to this screen.
        first.controller.pause().stop().destroy();

        MainScreen second = MainScreen.open();
        second.device().appLocation(ASK);
        MainScreen.idle();
        fix(37.5665, 126.978);
        assertEquals(callback(126.978, 37.5665), second.lastLoaded());
    }

    @Test
    public void subWebViewGetsTheFixOnceTheMainClientIsConnectedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreen main = MainScreen.open();
        main.activity.openWebViewBrowser("http://tour.stayapp.example/checkinnow/map", 1);
        Intent open = main.nextStarted();
        // The main screen is paused and stopped, as it would be while the sub screen covers it.
        main.controller.pause().stop();
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, open).setup().get();
        WebView subPage = sub.getWebView();
        WebBaseScriptInterface device = (WebBaseScriptInterface) shadowOf(subPage).getJavascriptInterface("device");

        // The first request from the sub page opens no progress dialog. The same request made
        // again does open one, and the fix then reaches the sub page's WebView rather than the
        // main page.
        device.appLocation(ASK);
        MainScreen.idle();
        assertFalse(progressShowing());
        device.appLocation(ASK);
        MainScreen.idle();
        assertTrue(progressShowing());
        fix(37.5665, 126.978);
        assertEquals(callback(126.978, 37.5665), shadowOf(subPage).getLastLoadedUrl());
        assertFalse(progressShowing());
    }
}
