/*
 * Binds a generic right-menu link row and routes its tap by the record's tag. onBindView stores
 * the RecordRightMenu for onClick, sets the title, and shows a reservation count or a new-item
 * icon depending on the tag prefix and whether a session exists. onClick reads the stored record:
 * plain web tags open directly, login-gated tags check the stored session at tap time and
 * otherwise open the login fragment carrying the target, and the member-info tag goes through
 * OpenIdManager. onBindView must run before any tap, because onClick dereferences the stored
 * record.
 */
package com.valmefen.app.stay.viewholder.rightmenu;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordRightMenu;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.widget.SubWebActivity;
import com.valmefen.library.openid.OpenIdManager;

public class ViewHolderStyle202 extends RecyclerView.ViewHolder implements View.OnClickListener {

    // 기본 데이터
    // -----------------------------------------------------
    private AppCompatActivity activity;
    private BaseInterface baseInterface;
    // -----------------------------------------------------
    private RecordRightMenu menu;

    private LinearLayout main;
    private RelativeLayout newIcon;
    private TextView title;
    private TextView count;


    public ViewHolderStyle202(AppCompatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        // If the activity does not implement BaseInterface, this cast throws ClassCastException
        // when the holder is created.
        this.baseInterface = (BaseInterface) activity;
        initLayout(itemView);
    }

    private void initLayout(View view) {
        main = view.findViewById(R.id.main);
        newIcon = view.findViewById(R.id.new_icon);
        title = view.findViewById(R.id.title);
        count = view.findViewById(R.id.count);

        // setListener
        main.setOnClickListener(this);
    }


    // Data Binding
    // -----------------------------------------------------
    public void onBindView(RecordRightMenu data, boolean isSessionExist) {
        try {
            // The record is stored even when it is null; a later tap then throws inside onClick's
            // catch and does nothing.
            this.menu = data;
            if ( menu != null ) {
                title.setText(data.getTitle());

                // Prefix matching covers any tag that starts with these strings, e.g.
                // "webViewCountHousingReservation"; without a session the count stays hidden even
                // if the record carries one.
                if ( (data.getTag().startsWith("webViewCount") || data.getTag().startsWith("subWebViewDomesticTour")) && isSessionExist ) {
                    count.setVisibility(View.VISIBLE);
                    // A null count is shown as "0" in the reservation-count text.
                    String cnt = data.getCount() == null ? "0" : data.getCount();
                    count.setText(String.format(activity.getString(R.string.drawer_right_member_reservation_count), cnt));
                } else {
                    count.setVisibility(View.GONE);
                }

                // The new icon shows only for a positive numeric count: "3" shows it, while "0",
                // null or "abc" hide it, the last through the NumberFormatException catch.
                if ( data.getTag().startsWith("webViewNew") && isSessionExist ) {
                    try {
                        String countString = data.getCount() != null ? data.getCount() : "0";
                        int cnt = Integer.parseInt(countString);
                        if ( cnt > 0 ) {
                            newIcon.setVisibility(View.VISIBLE);
                        } else {
                            newIcon.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        newIcon.setVisibility(View.GONE);
                    }
                } else {
                    newIcon.setVisibility(View.GONE);
                }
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
        // Only the main layout registers this listener, so the switch has a single case.
        switch ( view.getId() ) {
            case R.id.main:
                try {
                    // A tap on a row with a null tag does nothing, and so does a tap on a row
                    // whose tag matches none of the branches below.
                    if ( menu.getTag() == null ) {

                    } else if ( "webView".equals(menu.getTag()) ) {
                        baseInterface.openUrl(menu.getUrl());
                    } else if (
                            "webViewNeedLogin".equals(menu.getTag()) ||
                                    "webViewCountHousingReservation".equals(menu.getTag()) ||
                                    "webViewCountActivityReservation".equals(menu.getTag()) ||
                                    "webViewNewEval".equals(menu.getTag()) ||
                                    "webViewZzimList".equals(menu.getTag())
                    ) {
                        // 로그인 체크
                        if ( SessionDBSingleton.getInstance(activity).getSessionDBQuery().isExist() ) {
                            // The session is checked at tap time rather than taken from the
                            // bind-time flag, so a login after binding takes effect without a
                            // rebind.
                            baseInterface.openUrl(menu.getUrl());
                        } else {
                            // Without a session, the login fragment is given the target URL
                            // through with().
                            baseInterface.addFragment(((MainActivity)activity).getLoginFragment().with(menu.getUrl()));
                        }
                    } else if ( "subWebViewDomesticTour".equals(menu.getTag()) ) {
                        // 국내투어
                        if ( SessionDBSingleton.getInstance(activity).getSessionDBQuery().isExist() ) {
                            // Domestic-tour links open through openWebViewBrowser instead of
                            // openUrl.
                            baseInterface.openWebViewBrowser(menu.getUrl(), 1);
                        } else {
                            // When logged out, the login fragment receives a new SubWebActivity
                            // instance along with the URL.
                            SubWebActivity subWebView = new SubWebActivity();
                            baseInterface.addFragment(((MainActivity)activity).getLoginFragment().with(subWebView, menu.getUrl()));
                        }
                    } else if ( "memberInfo".equals(menu.getTag()) ) {
                        if ( SessionDBSingleton.getInstance(activity).getSessionDBQuery().isExist() ) {
                            // The hashed device UUID is registered with OpenIdManager before the
                            // member-info edit screen starts.
                            OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(activity)), "62");
                            OpenIdManager.startMemberInfoEdit(activity);
                        } else {
                            WebView openIdWebView = ((MainActivity)activity).getWebView();
                            // When logged out, the login fragment receives the main web view and
                            // OpenIdManager.INSTANCE.
                            baseInterface.addFragment(((MainActivity)activity).getLoginFragment().with(openIdWebView, OpenIdManager.INSTANCE));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
    // -----------------------------------------------------
}
