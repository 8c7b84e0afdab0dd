/*
 * Exercises SettingFragment reached two ways: from the push agreement prompt's No button on a
 * fresh start, and from the settings icon in the notification box. openFromNotificationBox, also
 * used by AppInfoFragmentTest, clicks through both screens with a settle after each so every
 * fragment can be found by its class-name tag. The tests cover the login row for a guest and a
 * member, the location switch stored through Property, the push switch's confirm dialog, and the
 * guide page emptying the back stack.
 */
package com.valmefen.app.stay.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.activity.MainScreens;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.SessionDBSingleton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public final MainScreens.Server server = new MainScreens.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings as the notification box's settings icon opens them. */
    static SettingFragment openFromNotificationBox(MainActivity main) {
        // Each click is followed by settle so the next lookup finds a committed fragment; if
        // settings never opens, the cast returns null and callers fail on getView.
        main.findViewById(R.id.main_footer_menu_notification).performClick();
        MainScreens.settle();
        main.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName()).getView()
                .findViewById(R.id.go_setting).performClick();
        MainScreens.settle();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
    }

    @Test
    public void pushAgreementsNoOpensSettingsWithPushOffAndALocationSwitch() {
        // With the session deleted, MainActivity is built directly rather than through
        // MainScreens, and the push agreement prompt is expected among its fragments.
        SessionDBSingleton.getInstance(app).getSessionDBQuery().delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        MainScreens.settle();
        main.getSupportFragmentManager().findFragmentByTag(PushAgreementFragment.class.getName()).getView()
                .findViewById(R.id.pushAgreementNoBtn).performClick();
        MainScreens.settle();

        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
        // With no member the login row shows the plain login title and push starts off.
        assertEquals(app.getString(R.string.setting_txt_login), settings.getView().<TextView>findViewById(R.id.setting_item_login_title).getText().toString());
        assertFalse(settings.getView().<CheckBox>findViewById(R.id.setting_item_gcm_chk).isChecked());
        CheckBox location = settings.getView().findViewById(R.id.setting_item_location_chk);
        assertFalse(location.isChecked());
        // Each tap flips the stored location status; each getValue default is the opposite of the
        // expected value, so a missing key would fail the check.
        location.performClick();
        assertTrue(Property.getValue(app, "location", "status", false));
        location.performClick();
        assertFalse(Property.getValue(app, "location", "status", true));
    }

    @Test
    public void pushAgreementsNoOverAnotherScreenRecordsTheAnswer() {
        // A plain AppCompatActivity hosts the prompt, showing the No answer is stored without
        // MainActivity as host.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PushAgreementFragment()).commitNow();
        host.findViewById(R.id.pushAgreementNoBtn).performClick();
        MainScreens.settle();
        assertFalse(FCMConst.getPushAgreement(app));
    }

    @Test
    public void pushOffIsConfirmedFirstAndStaysOnWhenRefused() {
        // Status 1 is stored before start so the push switch opens checked for the member.
        FCMConst.setNotificationStatus(app, "1");
        SettingFragment settings = openFromNotificationBox(MainScreens.start(true));
        assertEquals("stayuser", settings.getView().<TextView>findViewById(R.id.setting_item_login_summary).getText().toString());
        CheckBox push = settings.getView().findViewById(R.id.setting_item_gcm_chk);
        assertTrue(push.isChecked());

        // Unchecking asks first: the negative button keeps the switch checked and the stored
        // status on.
        push.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MainScreens.settle();
        assertTrue(push.isChecked());
        assertTrue(FCMConst.isNotificationStatus(app));

        // The positive button turns both the switch and the stored status off.
        push.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreens.settle();
        assertFalse(push.isChecked());
        assertFalse(FCMConst.isNotificationStatus(app));
    }

    @Test
    public void guidePageIsShownOverTheScreensStackedOnTheMainPage() {
        MainActivity main = MainScreens.start(false);
        openFromNotificationBox(main).getView().findViewById(R.id.setting_item_guide).performClick();
        MainScreens.settle();
        // The guide leaves no back stack entries and loads the customer page in the main WebView.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(UrlConst.URL_CUSTOMER, shadowOf(main.getWebView()).getLastLoadedUrl());
    }
}
