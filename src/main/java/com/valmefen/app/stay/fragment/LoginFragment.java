/*
 * Shows the login screen and signs a member in through OpenIdManager, either with the encrypted id
 * and password or through its join, find-account and social web-view flows. A successful result
 * from the password path, or one passed in through the public login(Map, boolean), is stored in
 * the session database and turned into login cookies. It is also reported to EGS logging and
 * Appboy, then handed to the target registered through with(): a WebView receives the cookie by
 * JavaScript, a String is opened as a URL, and a SubWebActivity reopens the stored url. The host
 * activity must be both a BaseInterface and an AppCompatActivity, because onAttach casts it to
 * each and the fragment relies on it to open URLs, remove itself and reload. While started, the
 * window is marked secure and pans for the keyboard, and onStop undoes both.
 */
package com.valmefen.app.stay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.EGSConst;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.library.openid.security.OpenIdSecurityDigest;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.app.stay.widget.CustomProgressDialog;
import com.valmefen.app.stay.widget.SubWebActivity;
import com.valmefen.library.openid.InterparkAPIListener;
import com.valmefen.library.openid.OpenIdManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class LoginFragment extends Fragment implements OnClickListener{

    private static final String LOG_TAG = LoginFragment.class.getName();
    /**
     * Set by the one-argument constructor and set again from the activity in onAttach, so the
     * attached activity is the value in use.
     */
    private BaseInterface baseInterface;
    private EditText etId, etPw;
    private AppCompatActivity activity;
    /**
     * Raised once the view is built, so that the next onStart clears both fields and lowers it
     * again.
     */
    private boolean isViewCreate = false;
    /**
     * Target of the post-login hand-off. A non-null value of any other type skips the
     * type-specific step but still removes the fragment and reloads.
     */
    private Object with = null;
    /**
     * Second argument of with(Object, Object). It is either a String reopened in the browser when
     * the target is a SubWebActivity, or an OpenIdManager instance, which opens member-info
     * editing after login.
     */
    private Object url = null;

    @SuppressLint("ValidFragment")
    public LoginFragment(BaseInterface baseinter) {
        baseInterface = baseinter;
    }

    public LoginFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host does not implement BaseInterface or
        // extend AppCompatActivity.
        baseInterface = (BaseInterface) activity;
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_login, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout must run first, because eventListener attaches focus listeners to etId and
        // etPw, which initLayout looks up.
        initLayout(view);
        eventListener(view);
        isViewCreate = true;

        //EGS
        EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_PAGING_LOGIN, -1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreate = true;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the view being torn down.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        baseInterface.closeDrawers();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // FLAG_SECURE blocks screenshots while the password field is on screen. onStop clears it
        // and restores ADJUST_RESIZE.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // GA tracker
        try {
            Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
            // The screen name is built as "category - title" from two string resources. Any
            // exception here is printed and does not stop onStart.
            tracker.setScreenName(String.format("%s - %s",
                    getString(R.string.ga_screen_name_category_app), getString(R.string.login_title)));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e){
            e.printStackTrace();
        }

        // Only the first onStart after onViewCreated clears the fields, so later starts keep what
        // was typed.
        if(isViewCreate) {
            etId.setText(null);
            etPw.setText(null);
            isViewCreate = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    @Override
    public void onClick(View v) {
        // Logs the method name found at index 2 of the current thread's stack trace.
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        switch (v.getId()) {


            case R.id.login_btn_login:
                // The length check runs before trimming, so a field holding only spaces passes it.
                if (etId.getText().length() > 0 && etPw.getText().length() > 0) {
                    login(etId.getText().toString().trim(), etPw.getText().toString().trim());
                    return;
                }
                // Reached when either field is empty; an alert tells the user that both are
                // required.
                AlertDialogFragment dialogMembershipRequire = new AlertDialogFragment (R.string.login_msg_error_require_id_pw, android.R.string.ok, null);
                dialogMembershipRequire.show(activity.getSupportFragmentManager(), LoginFragment.class.getName());
                break;

            case R.id.login_btn_join:
            	//EGS
                try{
                    EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_SIGN_UP, -1);
                    //회원가입
                    OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");//62:하우징
                    OpenIdManager.startInterparkJoinWebView(getActivity(), "62");//62:하우징
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.login_btn_lost_id:
                //EGS
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_FIND_ID, -1);
                //아이디찾기
                OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");//62:하우징
				OpenIdManager.startInterparkFindIdWebView(getActivity());

                break;

            case R.id.login_btn_lost_pass:
                //EGS
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_FORGOT_PW, -1);
                //비밀번호 찾기
                OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");//62:하우징
                OpenIdManager.startInterparkFindPasswordWebView(getActivity());

                break;

            case R.id.login_btn_nonmember:
                //게스트 예약확인
                baseInterface.openUrl(UrlConst.URL_NONMEMBER_RESERVATION_HOUSING);
                break;

            case R.id.openid_naver_login_btn:

                //EGS
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_NAVER, -1);
                //소셜 로그인(네이버)
                OpenIdManager.loginSNSWebView(getActivity(), "20", "62");//62:하우징
                break;

            case R.id.openid_kakao_login_btn:

                //EGS
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_KAKAO, -1);
                //소셜 로그인(카카오)
                OpenIdManager.loginSNSWebView(getActivity(), "30", "62");//62:하우징
                break;

            case R.id.openid_payco_login_btn:

                //EGS
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_PAYCO, -1);
                //소셜 로그인(페이코)
                OpenIdManager.loginSNSWebView(getActivity(), "40", "62");//62:하우징
                break;

            case R.id.facebook_popup:
                final AlertDialogFragment dialogFacebookPopup = new AlertDialogFragment (R.string.facebook_login_alert_text, R.string.alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The popup only informs the user: confirming dismisses it, and no login
                        // starts.
                        dialog.dismiss();
                    }
                });
                dialogFacebookPopup.show(activity.getSupportFragmentManager(), LoginFragment.class.getName());
                break;


            default:
                break;
        }
    }

    // Logs in with the encrypted contents of the id/password fields
    private void login(String id, String password) {
        //EGS
        EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_NORMAL, -1);
        // The cancel listener is empty, so cancelling the dialog does not stop the login request.
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), null, null, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        String encryptedId = OpenIdSecurityDigest.encrypt(etId.getText().toString(), "APP_KEY_PLACEHOLDER");
        String encryptedPw = OpenIdSecurityDigest.encrypt(etPw.getText().toString(), "APP_KEY_PLACEHOLDER");
        // The same SHA-256 hash of the device UUID that the web flows pass to setEgsInfo.
        String deviceId = Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(getContext()));
        OpenIdManager.interparkLogin(getActivity(), encryptedId, encryptedPw, deviceId, true, new InterparkAPIListener() {
            @Override
            public void onFailed(int errorCode) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EGSConst.sendEGSLogging(LoginFragment.this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_FAIL, errorCode);
                // Error code 1000 only dismisses the dialog and logs the failure. Any other code
                // shows createErrDialog(null), which is an alert with an empty message.
                if (errorCode != 1000) {
                    createErrDialog(null);
                }
            }

            @Override
            public void onSuccess(Map<String, String> result, String egsUrl) {
                try {
                    // Only a RES_CODE of exactly "200" counts as success. Passing false makes
                    // login log the normal-login success event.
                    if (!TextUtils.isEmpty(result.get("RES_CODE")) && result.get("RES_CODE").equals("200")) {
                        LoginFragment.this.login(result, false);
                    } else {
                        try {
                            // Integer.valueOf throws NumberFormatException on a missing or
                            // non-numeric RES_CODE, such as "E01". The catch then shows a toast
                            // instead of the error dialog.
                            EGSConst.sendEGSLogging(LoginFragment.this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_FAIL, Integer.valueOf(result.get("RES_CODE")));
                            createErrDialog(result);
                        } catch (Exception e) {
                            Toast.makeText(LoginFragment.this.activity, "로그인에 실패했습니다\n다시 시도해주세요", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The dialog is dismissed after the result has been handled, so the session
                    // write and the hand-off run while it is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles a login result map. It needs RES_CODE "200" and a COOKIE_VAL from which
     * getCookieInTempGuestNumber yields a non-null value; if that value is null, a toast is shown
     * and nothing is stored. Any other RES_CODE shows an error dialog with the map's RES_MESSAGE.
     */
    public void login (Map<String, String> mapObject, boolean isInitialLogin) {
        if (!TextUtils.isEmpty(mapObject.get("RES_CODE")) && mapObject.get("RES_CODE").equals("200")) {
            if (Utils.getCookieInTempGuestNumber(mapObject.get("COOKIE_VAL"))==null) {
                Toast.makeText(getActivity(), "로그인을 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            SessionDBSingleton sessionDBSingleton = SessionDBSingleton.getInstance(getActivity());
            // The row is inserted first, because the Appboy and WebView steps below read the
            // cookie back through select().
            sessionDBSingleton.getSessionDBQuery().insert(mapObject.get("USER_ID"), mapObject.get("USER_NAME"), mapObject.get("MEM_NO"), mapObject.get("TEMPINTERPARK_GUEST"), mapObject.get("COOKIE_VAL"));

            // web에 세션 넘기기...
            try {
                // split takes a regex, so the pipe is escaped to split on the literal character:
                // "a|b|c" gives three entries for setLoginCookie. A failure here is only printed.
                String[] cookieVal = mapObject.get("COOKIE_VAL").split("\\|");
                Utils.setLoginCookie(getContext(), cookieVal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //BrazeProperty
            Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("memGrade", mapObject.get("MEM_GRADE"));

            //EGS
            if(isInitialLogin) {
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_OK_SNS, -1);
            } else {
                EGSConst.sendEGSLogging(this.activity, LOG_TAG, EGSConst.APP_CLICK_LOGIN_OK_NORMAL, -1);
            }

            try{
                //브라제적용:마스터 ID 사용
                Appboy.getInstance(getActivity()).changeUser(URLDecoder.decode(Utils.getCookieInTempGuestNumber(sessionDBSingleton.getSessionDBQuery().select().getCookieVal()), "UTF-8"));
                Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_login","Y");
                //구독여부
                if (FCMConst.isNotificationStatus(getActivity())) {
                    Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push","Y");
                    Appboy.getInstance(getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.OPTED_IN);
                }else{
                    Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("housing_and_push","N");
                    Appboy.getInstance(getActivity()).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
                }
            }catch(Exception e){
                Log.e("LoginFragment","ClipboardError");
            }

            if (with != null) {
                try {
                    if (with instanceof WebView) {
                        //WebView javascript bridge ( APP -> WEB )
                        String cookie = URLEncoder.encode(SessionDBSingleton.getInstance(getActivity()).getSessionDBQuery().select().getCookieVal(), "UTF-8");
                        Log.w(LoginFragment.class.getSimpleName(), "login with WebView");
                        ((WebView)with).loadUrl("javascript:App.auth('" + cookie + "');");
                    }

                    else if (with instanceof String) {
                        Log.w(LoginFragment.class.getSimpleName(), "login with String");
                        baseInterface.openUrl((String)with);
                    }
                    else if (with instanceof SubWebActivity) {
                        Log.w(LoginFragment.class.getSimpleName(), "login with InterparkSubWebView");
                        if (url != null && (url instanceof String))
                            baseInterface.openWebViewBrowser((String)url, 1);
                    }

                    // These two calls run for every non-null target, after any type-specific step.
                    baseInterface.removeFragment(null);

                    baseInterface.reLoadUrl();

                    // This check reads url, not with, so member-info editing can follow any target
                    // type.
                    if (url != null && (url instanceof  OpenIdManager)) {
                        Log.w(LoginFragment.class.getSimpleName(), "login with OpenIdManager");
                        OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");//62:하우징
                        OpenIdManager.startMemberInfoEdit(activity);
                    }

                    // Cleared so that a later login on the same instance does not repeat the
                    // hand-off. An exception thrown earlier in this block leaves both fields set.
                    with = null;
                    url = null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // With no target, the fragment is only removed, without a reload.
                baseInterface.removeFragment(null);
            }
        }
        else {
        	createErrDialog(mapObject);
        }
    }

    /**
     * Sets the target and clears url. It returns this for chaining, for example new
     * LoginFragment().with(webView).
     */
    public LoginFragment with (Object WebViewObj) {
        with = WebViewObj;
        url = null;

        return this;
    }

    /**
     * Sets the target and url together; see the with and url fields for which combinations have an
     * effect.
     */
    public LoginFragment with (Object WebViewObj, Object urlObj) {
        with = WebViewObj;
        url = urlObj;

        return this;
    }

    private void initLayout(View view) {
        etId = (EditText) view.findViewById(R.id.login_edittext_id);
        etPw = ((EditText) view.findViewById(R.id.login_edittext_pw));

        // The edit texts are also registered, but onClick has no case for them, so their taps fall
        // to default. Every id must exist in the layout, or findViewById returns null and
        // setOnClickListener throws.
        int[] resIdList = {
                R.id.login_edittext_id, R.id.login_edittext_pw, R.id.login_btn_login, R.id.login_btn_nonmember, R.id.login_btn_lost_id,
                R.id.login_btn_lost_pass, R.id.login_btn_join,
                R.id.openid_kakao_login_btn, R.id.openid_naver_login_btn, R.id.openid_payco_login_btn, R.id.facebook_popup
        };

        for (int resId : resIdList)
            view.findViewById(resId).setOnClickListener(this);
    }

    private void eventListener(final View view) {

        ((LinearLayout) view.findViewById(R.id.login_btn_keyboard)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                View keyboardArea = getView().findViewById(R.id.login_area_keyboard);
                // Toggles between VISIBLE and GONE. An area that is INVISIBLE counts as not
                // visible, so it becomes VISIBLE.
                keyboardArea.setVisibility(keyboardArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

	    // The listener ignores hasFocus, so etId gaining or losing focus both paint its row red
	    // and the password row gray.
	    etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
			    ((RelativeLayout) view.findViewById(R.id.id_layout)).setBackgroundColor(Color.parseColor("#e83535"));
			    ((RelativeLayout) view.findViewById(R.id.pw_layout)).setBackgroundColor(Color.parseColor("#cccccc"));
		    }
	    });

	    // Mirror of the etId listener: any focus change on etPw paints its own row red and the id
	    // row gray.
	    etPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
			    ((RelativeLayout) view.findViewById(R.id.id_layout)).setBackgroundColor(Color.parseColor("#cccccc"));
			    ((RelativeLayout) view.findViewById(R.id.pw_layout)).setBackgroundColor(Color.parseColor("#e83535"));
		    }
	    });
    }
    /**
     * Uses RES_MESSAGE only when the map is non-null, non-empty and the message is non-empty.
     * Otherwise the alert shows an empty string; for example, onFailed passes null and gets a
     * blank dialog with OK.
     */
    private void createErrDialog(Map<String, String> mapObj) {
        String errMsg = "";
    	if (mapObj!=null && !mapObj.isEmpty()) {
    		if (!TextUtils.isEmpty(mapObj.get("RES_MESSAGE"))) {
    			errMsg = mapObj.get("RES_MESSAGE");

        	}
    	}

        AlertDialogFragment dialog = new AlertDialogFragment(errMsg, android.R.string.ok, null);
        dialog.show(activity.getSupportFragmentManager(), LoginFragment.class.getName());
    }

}
