/*
 * Tests how MainActivity handles a start popup, the push agreement question, the back key and a
 * go-main intent. Each test builds the activity with Robolectric and idles the main looper so that
 * posted fragment work is done before anything is looked up.
 */
package com.valmefen.app.stay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.PopupFragment;
import com.valmefen.app.stay.fragment.PushAgreementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One address is used both for dismissing the popup and, with a query added, as the new popup.
     */
    private static final String POPUP = "http://mtour.stayapp.example/checkinnow/popup/notice.html";

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets fragments added by posted work attach before a test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Intent withPopup(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("popupUrl", url);
    }

    @Test
    public void popupDismissedForTodayStaysAwayButANewOneShows() {
        MainActivity main = start(withPopup(POPUP));
        PopupFragment popup = (PopupFragment) main.getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getName());
        // The popup fragment is found by its class name tag; its web view must have loaded the
        // address.
        assertEquals(POPUP, shadowOf(popup.getView().<android.webkit.WebView>findViewById(R.id.popup_webview)).getLastLoadedUrl());
        popup.getView().findViewById(R.id.popup_dismiss_today).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getName()));

        // Dismissal holds for that exact address: the same address shows no popup, while the one
        // ending in "?v=2" shows it again.
        assertNull(start(withPopup(POPUP)).getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getName()));
        assertNotNull(start(withPopup(POPUP + "?v=2")).getSupportFragmentManager().findFragmentByTag(PopupFragment.class.getName()));
    }

    @Test
    public void pushAgreementIsAskedUntilAnswered() {
        MainActivity main = start(new Intent());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(PushAgreementFragment.class.getName()) instanceof PushAgreementFragment);
        main.getSupportFragmentManager().findFragmentByTag(PushAgreementFragment.class.getName()).getView()
                .findViewById(R.id.pushAgreementYesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FCMConst.getPushAgreement(main));
        assertNull(start(new Intent()).getSupportFragmentManager().findFragmentByTag(PushAgreementFragment.class.getName()));
    }

    @Test
    public void backKeyClosesStackedScreensThenAsksOnceBeforeClosing() {
        // A stored answer keeps the question from showing on start; the fragment is then added by
        // hand to put one entry on the back stack.
        FCMConst.setPushAgreement(RuntimeEnvironment.getApplication(), false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        main.addFragment(new PushAgreementFragment(), new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // A static flag outlives the activity and the previous test, so it is reset first.
        MainActivity.isGuardClose = false;

        // The first back pops the fragment, the second only sets the guard, and the third finishes
        // the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(MainActivity.isGuardClose);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void goMainFromAnotherScreenReloadsTheMainPage() {
        FCMConst.setPushAgreement(RuntimeEnvironment.getApplication(), false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", UrlConst.URL_SHORTCUT_EVENT_COUPON)).setup();
        assertEquals(UrlConst.URL_SHORTCUT_EVENT_COUPON, shadowOf(controller.get().getWebView()).getLastLoadedUrl());
        // The new intent with appGoMain set replaces the shortcut page with the main page.
        controller.newIntent(new Intent().putExtra("appGoMain", true));
        assertEquals(UrlConst.URL_MAIN, shadowOf(controller.get().getWebView()).getLastLoadedUrl());
    }
}
