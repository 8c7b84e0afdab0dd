/*
 * Drives the main screen's right-hand drawer under Robolectric and checks what a signed-in member
 * and a guest each see and where the drawer's rows lead. Each test starts MainActivity through
 * MainScreens.start, opens the drawer with MainScreens.openDrawer and reads its views by id. It
 * then clicks a row by its string resource and compares the main WebView's last loaded URL, or the
 * presence of LoginFragment, with what that row should reach.
 */
package com.valmefen.app.stay.adapter;

import static com.valmefen.app.stay.activity.MainScreens.click;
import static com.valmefen.app.stay.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RightMenuAdapterTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();

    @Test
    public void memberCardShowsTheMembersGradeCouponsAndPointsFromTheServer() throws Exception {
        MainActivity main = MainScreens.start(true);
        View menu = MainScreens.openDrawer(main);
        // The member line is filled only after a server reply, so the test polls until it has text
        // and then settles pending work before reading the counts.
        waitFor(() -> ((TextView) menu.findViewById(R.id.member_info)).getText().length() > 0);
        MainScreens.settle();
        assertEquals(MainScreens.MEMBER_NAME + "님은 VIP 등급입니다", ((TextView) menu.findViewById(R.id.member_info)).getText().toString());
        assertEquals("3", ((TextView) menu.findViewById(R.id.coupon_count)).getText().toString());
        // The points are expected with a grouping comma, as in 12,500.
        assertEquals("12,500", ((TextView) menu.findViewById(R.id.ipoint_count)).getText().toString());
        // For a guest this panel is VISIBLE (see the second test), so for a member it must be
        // GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.logout_layout).getVisibility());
        // The first recorded call to the grade path must carry the stored session's member number
        // as MemberNO.
        assertEquals(com.valmefen.app.stay.util.SessionDBSingleton.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getSessionDBQuery().select().getMemNo(), server.requests("/Members/checkinnow").get(0).param("MemberNO"));

        // A member-only row, clicked by a member, loads its page straight into the main WebView.
        click(menu, R.string.drawer_right_housing_reservation);
        assertEquals(UrlConst.URL_MYPAGE_HOUSING_RESERVATION, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void guestSeesLoginAndJoinAndMemberRowsAskForLogin() {
        MainActivity main = MainScreens.start(false);
        View menu = MainScreens.openDrawer(main);
        // With the guest start the two panels swap: logout_layout shows and login_layout hides.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logout_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.login_layout).getVisibility());

        // The notice row needs no login, so it loads the notice page directly.
        click(menu, R.string.drawer_right_notice);
        assertEquals(UrlConst.URL_CUSTOMER_NOTICE, shadowOf(main.getWebView()).getLastLoadedUrl());

        // The drawer is opened again for the second row; a member-only row opens LoginFragment
        // instead, and the unchanged notice URL shows the WebView did not move.
        click(MainScreens.openDrawer(main), R.string.drawer_right_housing_reservation);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()));
        assertEquals(UrlConst.URL_CUSTOMER_NOTICE, shadowOf(main.getWebView()).getLastLoadedUrl());
    }
}
