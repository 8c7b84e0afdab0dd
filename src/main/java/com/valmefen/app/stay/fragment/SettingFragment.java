/*
 * Builds the settings screen and keeps its rows in step with stored state: login or logout, push
 * notifications, location sharing, guide, app info and two phone numbers. The host activity,
 * captured in onAttach as both a BaseInterface and an AppCompatActivity, opens child fragments and
 * URLs for it. onResume reloads the session, notification flag and location flag each time the
 * screen comes back, so a login made in LoginFragment shows on return. Taps go through onClick,
 * while the location checkbox saves itself through onCheckedChanged. The static logout can be
 * called from other screens and clears the session, cookies and Appboy login attribute.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.library.openid.OpenIdManager;

public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = SettingFragment.class.getName();

    /**
     * Both fields hold the same activity, cast to two types in onAttach; onClick and logout need
     * the support fragment manager, and navigation goes through the interface.
     */
    private BaseInterface baseInterface;
    private AppCompatActivity appCompatActivity;

    /**
     * Set in onViewCreated and read by setGcmCheck to store the notification flag.
     */
    private Context context;
    private TextView loginTitle,loginSummary;

    /**
     * chkGcm is handled in onClick and chkLocation in onCheckedChanged, because initLayout
     * registers the checked-change listener on chkLocation only.
     */
    private CheckBox chkGcm,chkLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = this.getActivity();

        this.initLayout(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement BaseInterface and extend AppCompatActivity, or these casts throw
        // ClassCastException during attach.
        this.baseInterface = (BaseInterface) activity;
        this.appCompatActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored session row means the user is logged in, so the row offers logout and shows the
        // stored user id; otherwise it offers login with an empty summary.
        if (SessionDBSingleton.getInstance(this.getActivity()).getSessionDBQuery().isExist()) {
            this.loginTitle.setText(R.string.setting_txt_logout);
            this.loginSummary.setText(SessionDBSingleton.getInstance(this.getActivity()).getSessionDBQuery().select().getUserId());
        } else {
            this.loginTitle.setText(R.string.setting_txt_login);
            this.loginSummary.setText("");
        }

        this.chkGcm.setChecked(FCMConst.isNotificationStatus(this.getActivity()));
        // chkLocation's listener is already registered, so if this changes the box,
        // onCheckedChanged runs and writes the same stored value back.
        this.chkLocation.setChecked(Property.getValue(this.getActivity(), "location", "status", false));

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Sends a screen view named "<app category> - <settings title>"; any failure, such as
            // a failed cast of the application, is only printed, so the screen still opens.
            AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();
            Tracker tracker = application.getDefaultTracker();
            tracker.setScreenName(String.format("%s - %s", this.getString(R.string.ga_screen_name_category_app), this.getString(R.string.setting_title)));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        // Logs a method name taken from the current thread's stack trace.
        Logger.d(SettingFragment.LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        switch (v.getId()) {

            //로그인/로그아웃
            case R.id.setting_item_login :
                // Logout needs a confirmation dialog; only the yes button calls logout, and no has
                // no listener.
                if (SessionDBSingleton.getInstance(v.getContext()).getSessionDBQuery().isExist()) {
                    AlertDialogFragment dialogFragment = new AlertDialogFragment(R.string.setting_msg_logout, android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingFragment.logout(SettingFragment.this.appCompatActivity);
                        }
                    }, android.R.string.no, null);

                    dialogFragment.show(this.appCompatActivity.getSupportFragmentManager(), SettingFragment.class.getName());
                } else {
                    this.baseInterface.addFragment(new LoginFragment(),
                            new int[]{R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right});
                }
                break;

            //APP 정보
            case R.id.setting_item_appinfo :
                this.baseInterface.addFragment(new AppInfoFragment(),
                        new int[]{R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right});
                break;

            case R.id.setting_item_gcm_chk :

                // The click arrives after the box has toggled, so isChecked is the state the user
                // just chose.
                if (this.chkGcm.isChecked()) {
                    this.setGcmCheck(true);

                    // Turning on applies at once: the stored flag, the popup and both Appboy user
                    // fields change with no dialog.
                    Utils.pushPopup(appCompatActivity, true);
                    Appboy.getInstance(this.getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push", "Y");
                    Appboy.getInstance(this.getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.OPTED_IN);
                } else {
                    // Turning off first asks for confirmation; the flag is saved and the popup and
                    // Appboy attribute "N" are applied only when the user presses yes.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
                    alertDialog.setTitle("예시 여행 알림")
                            .setMessage(getString(R.string.setting_notification_off_alert))
                            .setPositiveButton("예", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    //플래그값 업데이트
                                    setGcmCheck(false);

                                    Utils.pushPopup(appCompatActivity, false);
                                    Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push", "N");
                                    Appboy.getInstance(getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
                                }
                            })
                            .setNegativeButton("아니오", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Pressing no puts the box back to checked, since the tap has
                                    // already unchecked it.
                                    chkGcm.setChecked(true);
                                }
                            });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }

                break;

            //GUIDE
            case R.id.setting_item_guide :
                // The guide row opens a URL through the host instead of adding a fragment.
                this.baseInterface.openUrl(UrlConst.URL_CUSTOMER);
                break;

            //고객센터
            case R.id.setting_item_call_ticket :
                // Both call rows dial a number read from string resources through actionDial.
                SettingFragment.this.actionDial(SettingFragment.this.getString(R.string.setting_ticket_call));
                break;

            //고객센터
            case R.id.setting_item_call_stay :
                SettingFragment.this.actionDial(SettingFragment.this.getString(R.string.setting_stay_call));
                break;

            default:
            	break;
        }
    }

    // 초기화
    private void initLayout(View view) {
        this.loginTitle = (TextView) view.findViewById(R.id.setting_item_login_title);
        this.loginSummary = (TextView) view.findViewById(R.id.setting_item_login_summary);
        this.chkGcm = (CheckBox) view.findViewById(R.id.setting_item_gcm_chk);
        this.chkLocation = (CheckBox) view.findViewById(R.id.setting_item_location_chk);

        // Each row id gets this fragment as click listener; onClick ignores the location checkbox,
        // because its state is saved in onCheckedChanged.
        int[] resIds = {
                R.id.setting_item_login,
                R.id.setting_item_gcm_chk,
                R.id.setting_item_location_chk,
                R.id.setting_item_call_stay,
                R.id.setting_item_call_ticket,
                R.id.setting_item_guide,
                R.id.setting_item_appinfo
        };

        for (int id : resIds) {
            view.findViewById(id).setOnClickListener(this);
        }

        // Only chkLocation is listed, so checked-change events from chkGcm never reach
        // onCheckedChanged.
        CheckBox[] resChks = {
                this.chkLocation
        };

        for (CheckBox chk : resChks) {
            chk.setOnCheckedChangeListener(this);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            // 위치정보제공
            case R.id.setting_item_location_chk :
                // Saved on every change, whether the user taps the box or onResume sets it, under
                // group "location" and key "status".
                Property.setValue(this.getActivity(), "location", "status", isChecked);
                break;

            default:
                break;
        }
    }

    // 전화 연결
    private void actionDial(String tel) {
        try {
            // Wraps an ACTION_VIEW intent for a "tel:" URI, for example "tel:" followed by the
            // ticket number string, in a chooser with no title.
            this.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+tel)), null));
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the intent, a dialog says an app is required.
            new AlertDialogFragment(R.string.alert_msg_application_required, android.R.string.yes, null).show(appCompatActivity.getSupportFragmentManager(), SettingFragment.class.getName());
        }
    }

    //로그아웃
    public static void logout(final AppCompatActivity appCompatActivity) {
        // Token logout runs first, then the Appboy login attribute is set to "N".
        OpenIdManager.interparkTokenLogout(appCompatActivity, null);
        Appboy.getInstance(appCompatActivity).getCurrentUser().setCustomUserAttribute("housing_and_login", "N");

        // Deleting the session row makes isExist false, so onResume shows the login row
        // afterwards.
        SessionDBSingleton.getInstance(appCompatActivity).getSessionDBQuery().delete();
        CookieManager.getInstance().removeAllCookie();

        // The non-member cookie is set after every cookie has been removed, so that removal
        // doesn't wipe it.
        Utils.setNonmemberCookie(appCompatActivity);

        // runOnUiThread runs the navigation right away on the UI thread and posts it from any
        // other thread; only a MainActivity host is sent to the main URL.
        appCompatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appCompatActivity instanceof MainActivity) {
                    ((MainActivity) appCompatActivity).openUrl(UrlConst.URL_MAIN);
                }
            }
        });
    }

    /**
     * The null check lets the flag be stored even before the checkbox has been found in
     * initLayout.
     */
    private void setGcmCheck(boolean isChecked) {
        if (this.chkGcm != null) this.chkGcm.setChecked(isChecked);

        // The notification flag is stored as the string "1" for on and "0" for off.
        String notiVal = isChecked ? "1" : "0";
        FCMConst.setNotificationStatus(this.context, notiVal);
    }


}
