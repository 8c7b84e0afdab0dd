/*
 * Tests the sub-WebView activity: opening it from the drawer's grade-benefit item, and releasing
 * its static reference once it closes. The drawer test builds SubWebActivity from the intent
 * MainActivity started, and expects it to load the member-service URL from UrlConst.
 */
package com.valmefen.app.stay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.UrlConst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubWebActivityTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();

    @Test
    public void gradeBenefitOpensTheSubWebView() {
        MainActivity main = MainScreens.start(true);
        // Clicking the drawer item starts SubWebActivity instead of loading into the main WebView.
        MainScreens.openDrawer(main).findViewById(R.id.grade_benefit).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is only recorded, so the activity is built from it here.
        SubWebActivity sub = Robolectric.buildActivity(SubWebActivity.class, started).setup().get();
        assertEquals(UrlConst.URL_MEMBER_GOOD_SERVICE_CHECK, shadowOf(sub.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void closedSubWebViewIsNotKeptAfterItsEnd() {
        MainActivity main = MainScreens.start(false);
        ActivityController<SubWebActivity> sub = Robolectric.buildActivity(SubWebActivity.class,
                new Intent(main, SubWebActivity.class).putExtra(SubWebActivity.SUB_WEBVIEW_APP_URL, UrlConst.URL_MEMBER_GOOD_SERVICE_CHECK)).setup();
        // Closing does not destroy the activity by itself, so the next line runs the lifecycle to
        // its end.
        sub.get().findViewById(R.id.closeBtn).performClick();
        sub.pause().stop().destroy();
        // The static activity field must be null after destroy, so the ended activity is not kept.
        assertNull(SubWebActivity.activity);
    }
}
