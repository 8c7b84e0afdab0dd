/*
 * Renders the drawer's member header row. The constructor looks up its views and registers itself
 * as the click listener for seven buttons. onBindView then switches between the logged-in and
 * logged-out layouts and fills the grade background, name, coupon count and point count from the
 * record's RecordMyPage. Clicks go through the host activity, which must implement BaseInterface
 * (and be a MainActivity for login), to open URLs, web views, OnePay fragments or the login
 * fragment, and sign-up goes through OpenIdManager. Errors in binding and clicks are caught and
 * printed, so a failure can leave the row partly updated.
 */
package com.valmefen.app.stay.viewholder.rightmenu;

import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.EGSConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.OnePayFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordMyPage;
import com.valmefen.app.stay.record.RecordRightMenu;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.library.openid.OpenIdManager;

public class ViewHolderStyle101 extends RecyclerView.ViewHolder implements View.OnClickListener {

    // 기본 데이터
    // -----------------------------------------------------
    private AppCompatActivity activity;
    private BaseInterface baseInterface;
    // -----------------------------------------------------
    private LinearLayout loginLayout;
    private LinearLayout logoutLayout;

    private TextView memberInfo;
    private TextView couponCount;
    private TextView ipointCount;
    private ProgressBar progressDialog;


    public ViewHolderStyle101(AppCompatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        // If the activity does not implement BaseInterface, this cast throws ClassCastException in
        // the constructor, so every host must implement it.
        this.baseInterface = (BaseInterface) activity;
        initLayout(itemView);
    }

    private void initLayout(View view) {
        loginLayout = view.findViewById(R.id.login_layout);
        logoutLayout = view.findViewById(R.id.logout_layout);

        memberInfo = view.findViewById(R.id.member_info);
        couponCount = view.findViewById(R.id.coupon_count);
        ipointCount = view.findViewById(R.id.ipoint_count);

        // onBindView checks progressDialog for null before each use, so a layout without this id
        // still binds.
        progressDialog = view.findViewById(R.id.progress_dialog);

        // Each of these ids must exist in the item layout; if one is missing, findViewById returns
        // null and the constructor throws NullPointerException.
        int[] visibleResIds = {R.id.coupon, R.id.ipoint, R.id.grade_benefit, R.id.onepay_card, R.id.onepay_bank, R.id.login, R.id.join};
        for ( int id : visibleResIds ) {
            view.findViewById(id).setOnClickListener(this);
        }
    }


    // Data Binding
    // -----------------------------------------------------
    public void onBindView(RecordRightMenu data, boolean isSessionExist) {
        // The two layouts are swapped on isSessionExist before anything else, so visibility is
        // correct even if filling the member data later throws.
        try {
            // Style101
            logoutLayout.setVisibility(isSessionExist ? View.GONE : View.VISIBLE);
            loginLayout.setVisibility(isSessionExist ? View.VISIBLE : View.GONE);

            // set data
            if ( isSessionExist ) {
                // With no RecordMyPage, the text fields keep their previous values and only the
                // progress bar changes: it is hidden when the tag is "login" and shown otherwise.
                RecordMyPage my = data.getMyPage();
                if ( my != null ) {
                    // 회원등급
                    if ( "11".equals(my.getMemberGrade()) ) {
                        // Each grade is compared by calling equals on the literal, so a null
                        // grade, like any code other than 11, 12 or 13, falls through to the
                        // welcome background.
                        loginLayout.setBackgroundResource(R.drawable.bg_drawer_right_famaily);
                    } else if ( "12".equals(my.getMemberGrade()) ) {
                        loginLayout.setBackgroundResource(R.drawable.bg_drawer_right_vip);
                    } else if ( "13".equals(my.getMemberGrade()) ) {
                        loginLayout.setBackgroundResource(R.drawable.bg_drawer_right_vvip);
                    } else {
                        loginLayout.setBackgroundResource(R.drawable.bg_drawer_right_welcome);
                    }
                    // The display name comes from the stored session row, not from RecordMyPage;
                    // if select() returns null, getUserName throws and the catch ends the bind.
                    String userName = SessionDBSingleton.getInstance(activity).getSessionDBQuery().select().getUserName();
                    String memberGradeNm = my.getMemberGradeNM();
                    // The format resource receives the name first and the grade name second, and
                    // the result is parsed as HTML, so tags in the resource text render as
                    // styling.
                    memberInfo.setText(Html.fromHtml(String.format(activity.getString(R.string.drawer_right_member_info), userName, memberGradeNm)));

                    couponCount.setText(Utils.getStringSubstituteWithComma(my.getHousingCouponCnt()));
                    ipointCount.setText(Utils.getStringSubstituteWithComma(my.getiPointUse()));

                    if ( progressDialog != null ) {
                        progressDialog.setVisibility(View.GONE);
                    }
                } else {
                    if ( progressDialog != null ) {
                        // getTag() is dereferenced here, so a null tag throws into the catch and
                        // leaves the progress bar in its previous state.
                        if ( data.getTag().equals("login") ) {
                            progressDialog.setVisibility(View.GONE);
                        } else {
                            progressDialog.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Resetting these fields when logged out stops a recycled row from showing a
                // previous member's name or counts.
                memberInfo.setText("");
                couponCount.setText("0");
                ipointCount.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // -----------------------------------------------------

    // Click Listener
    // -----------------------------------------------------
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id, and any exception from a branch is printed instead
        // of crashing the tap.
        try {
            switch ( view.getId() ) {
                case R.id.coupon:
                    baseInterface.openUrl(UrlConst.URL_COUPON_HOUSING);
                    break;
                case R.id.ipoint:
                    baseInterface.openUrl("http://points.example/point/MyPointDtl.do?_method=initialMobile");
                    break;
                case R.id.grade_benefit:
                    baseInterface.openWebViewBrowser(UrlConst.URL_MEMBER_GOOD_SERVICE_CHECK, 1);
                    break;
                case R.id.onepay_card:
                    OnePayFragment payFragmentCard = new OnePayFragment();
                    // URL_ONEPAY_MANAGE is used as a format template, so the card and bank entries
                    // differ only in the second argument.
                    payFragmentCard.setWebViewUrl(null, String.format(UrlConst.URL_ONEPAY_MANAGE, "mypage", "CARD"));
                    baseInterface.addFragment(payFragmentCard);
                    break;
                case R.id.onepay_bank:
                    OnePayFragment payFragmentBank = new OnePayFragment();
                    payFragmentBank.setWebViewUrl(null, String.format(UrlConst.URL_ONEPAY_MANAGE, "mypage", "BANK"));
                    baseInterface.addFragment(payFragmentBank);
                    break;
                case R.id.login:
                    // Both casts assume the host is a MainActivity; any other host throws
                    // ClassCastException, which the outer catch prints.
                    WebView webView = ((MainActivity)activity).getWebView();
                    // The login fragment is given the main web view through with() and then added
                    // through the host.
                    baseInterface.addFragment(((MainActivity)activity).getLoginFragment().with(webView));
                    break;
                case R.id.join:
                    try {
                        // Logging runs before the OpenID setup, so the sign-up click is recorded
                        // even if opening the join view fails.
                        EGSConst.sendEGSLogging(activity, "ViewHolderStyle01", EGSConst.APP_CLICK_SIGN_UP, -1);
                        // setEgsInfo is called just before the join view starts, using the hashed
                        // device UUID and the same second argument as the join call.
                        OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");
                        OpenIdManager.startInterparkJoinWebView(activity, "62");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // -----------------------------------------------------
}
