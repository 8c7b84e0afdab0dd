/*
 * Checks OnePayFragment opened from the member drawer and after another screen has covered it. The
 * first test follows the drawer's bank button and compares the fragment's own WebView with
 * URL_ONEPAY_MANAGE filled with mypage and BANK. The second hands the fragment a WebView and URL
 * before adding it, covers it with a share, removes the top screen and expects the same URL loaded
 * again.
 */
package com.valmefen.app.stay.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.util.ShareManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnePayFragmentTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();

    @Test
    public void memberCardsOnePayButtonOpensTheOnePayPage() {
        MainActivity main = MainScreens.start(true);
        MainScreens.openDrawer(main).findViewById(R.id.onepay_bank).performClick();
        MainScreens.settle();
        OnePayFragment onePay = (OnePayFragment) main.getSupportFragmentManager().findFragmentByTag(OnePayFragment.class.getName());
        // The expected URL comes from the same format string with mypage and BANK, and must use
        // https.
        assertEquals(String.format(UrlConst.URL_ONEPAY_MANAGE, "mypage", "BANK"), shadowOf(onePay.webView).getLastLoadedUrl());
        assertTrue(shadowOf(onePay.webView).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void aPageHandedOverWithItsWebViewLoadsAgainWhenTheScreenComesBack() {
        MainActivity main = MainScreens.start(true);
        OnePayFragment onePay = new OnePayFragment();
        String url = String.format(UrlConst.URL_ONEPAY_MANAGE, "mypage", "CARD");
        // setWebViewUrl runs before addFragment, so the fragment holds its WebView and URL before
        // its view exists.
        onePay.setWebViewUrl(new WebView(main), url);
        main.addFragment(onePay);
        MainScreens.settle();
        // The share opens over the pay screen; removeFragment(null) then takes a screen off, and
        // the pay WebView must end with the CARD URL loaded.
        ShareManager.shareTwitter(main, "http://tour.stayapp.example/appShare?type=twitter&msg=Hotel");
        MainScreens.settle();
        main.removeFragment(null);
        MainScreens.settle();
        assertEquals(url, shadowOf(onePay.webView).getLastLoadedUrl());
    }
}
