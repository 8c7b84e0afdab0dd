/*
 * Checks the app information screen reached from settings: the installed and latest versions it
 * shows, its update button, its business-info link, and how it reads a store page with a different
 * layout. openAppInfo goes from the notification box to settings to app info and waits until the
 * latest-version text is filled, because that value arrives from a request after the screen
 * appears. Both tests go through it, and the second replaces the store reply before the activity
 * starts so the app's request gets the new page.
 */
package com.valmefen.app.stay.fragment;

import static com.valmefen.app.stay.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoFragmentTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();

    /**
     * Relies on SettingFragmentTest.openFromNotificationBox for the path to settings, and returns
     * the root view only once the release text is non-empty, which both tests need before
     * asserting on it.
     */
    private static View openAppInfo(MainActivity main) throws InterruptedException {
        SettingFragmentTest.openFromNotificationBox(main).getView().findViewById(R.id.setting_item_appinfo).performClick();
        MainScreens.settle();
        View info = main.getSupportFragmentManager().findFragmentByTag(AppInfoFragment.class.getName()).getView();
        TextView release = info.findViewById(R.id.appinfo_txt_release_ver);
        waitFor(() -> release.getText().length() > 0);
        return info;
    }

    @Test
    public void appInfoShowsBothVersionsOffersTheUpdateAndOpensTheTerms() throws Exception {
        MainActivity main = MainScreens.start(false);
        View info = openAppInfo(main);
        TextView release = info.findViewById(R.id.appinfo_txt_release_ver);
        // The current line joins the version name with the version code in parentheses; the latest
        // line shows only a version name.
        assertEquals("현재 버전 2.8.9 (234)", info.<TextView>findViewById(R.id.appinfo_txt_current_ver).getText().toString());
        assertEquals("최신 버전 2.9.0", release.getText().toString());
        // With 2.9.0 above the installed 2.8.9, the update button is expected visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.appinfo_content_btn_update).getVisibility());

        TextView business = info.findViewById(R.id.appinfo_menu_03);
        assertEquals("사업자 정보 확인", business.getText().toString());
        // The business-info row opens a WebFragment whose own WebView, not the main one, must load
        // the terms URL.
        business.performClick();
        MainScreens.settle();
        WebView page = main.getSupportFragmentManager().findFragmentByTag(WebFragment.class.getName()).getView().findViewById(R.id.webView);
        assertEquals(UrlConst.URL_TERMSINFO_WORKER, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aStorePageWithoutTheVersionItemGivesATwoDigitVersionWholeWithTheUpdate() throws Exception {
        // Registered before MainScreens.start so the version lookup gets this page: a Current
        // Version title and value, padded with 500 spaces, and no other version item.
        server.stub().on("play.google.com", "/store/apps/details", (stub, request) -> StubServer.Reply.text(200,
                "<div class=\"title\">Current Version</div><span class=\"value\">2.10.1</span>" + " ".repeat(500)));
        View info = openAppInfo(MainScreens.start(false));
        // A two-digit part is kept whole: 2.10.1 is shown as is, and since 10 is above 8 the
        // update button is still offered over 2.8.9.
        assertEquals("최신 버전 2.10.1", info.<TextView>findViewById(R.id.appinfo_txt_release_ver).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.appinfo_content_btn_update).getVisibility());
    }
}
