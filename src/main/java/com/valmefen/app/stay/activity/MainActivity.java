/*
 * Shows the app's main web page in a WebView whose footer slides away while the page scrolls down,
 * with a right drawer whose member card and rows follow the login session, and fragment screens
 * stacked over the whole content on a back stack. Page callbacks and fragments reach it through
 * BaseInterface, which it registers on create and again on each resume, and through the static
 * context field. Loading a URL with openUrl first closes the drawer and pops every stacked
 * fragment, so the page is what the user sees. The back key unwinds the drawer, then the
 * fragments, then the web history, and then asks for a second press before it closes.
 */
package com.valmefen.app.stay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.adapter.RightMenuAdapter;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.consts.RightMenuConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.NotificationsFragment;
import com.valmefen.app.stay.fragment.PopupFragment;
import com.valmefen.app.stay.fragment.PushAgreementFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordMyPage;
import com.valmefen.app.stay.record.RecordPopup;
import com.valmefen.app.stay.record.RecordRightMenu;
import com.valmefen.app.stay.service.RetrofitService;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.Property;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.ToolBarAnimateFooterView;
import com.valmefen.app.stay.util.ToolBarAnimateWebView;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.Web;
import com.valmefen.app.stay.util.retrofit.RetrofitRequest;
import com.valmefen.app.stay.widget.SubWebActivity;
import com.valmefen.app.stay.widget.InterparkInAppBrowser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the page in the main WebView with its footer, the right drawer menu, and the
 * screens stacked over them as fragments.
 */
public class MainActivity extends BaseActivity implements BaseInterface, View.OnClickListener {
    private static final String LOG_TAG = MainActivity.class.getName();

    /** Set by the first back key at the bottom of the history; the next one closes the app. */
    public static boolean isGuardClose = false;

    /** The running main screen, for screens that borrow its members. */
    public static Activity context;

    private DrawerLayout drawerLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private View footer;
    /**
     * Tracks whether the footer is in view, so the scroll listener starts an animation only when
     * the scroll direction changes and not on every scroll step.
     */
    private boolean isFooterShown = true;
    /**
     * The WebView's height with the footer shown. It is read once, on the first footer animation,
     * and kept for every later one; 0 means it has not been read yet.
     */
    private int webViewHeight;
    /**
     * The popup opened by showPopup; popupDismiss drops this reference.
     */
    private PopupFragment popupFragment;
    private RightMenuAdapter rightMenuAdapter;
    /**
     * The rows handed to the drawer adapter. Index 0 is the member card, which setMyPage replaces
     * in place.
     */
    private final List<RecordRightMenu> rightMenus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything else can use it, so screens that borrow this activity's members can
        // reach it; onDestroy clears it only while it still points here.
        context = this;
        // onResume repeats this, so the registration holds each time this screen returns to the
        // front.
        setBaseInterface(this);

        drawerLayout = findViewById(R.id.main_drawer);
        webView = findViewById(R.id.main_webview);
        progressBar = findViewById(R.id.main_progress);
        footer = findViewById(R.id.main_footer);
        findViewById(R.id.main_footer_menu_back).setOnClickListener(this);
        findViewById(R.id.main_footer_menu_next).setOnClickListener(this);
        findViewById(R.id.main_footer_menu_refresh).setOnClickListener(this);
        findViewById(R.id.main_footer_menu_notification).setOnClickListener(this);
        findViewById(R.id.main_footer_menu_more).setOnClickListener(this);
        // Must run after drawerLayout is found, because it adds a listener to the drawer.
        setRightMenu();

        Web.setWebView(this, this, webView, progressBar);
        // The footer makes room for the page while it scrolls down, and comes back when it
        // scrolls up.
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Scrolling down while the footer is shown hides it, and scrolling up while it is
            // hidden brings it back. A scroll with an unchanged scrollY, such as a sideways one,
            // changes nothing.
            if (scrollY > oldScrollY && isFooterShown) {
                showFooter(false);
            } else if (scrollY < oldScrollY && !isFooterShown) {
                showFooter(true);
            }
        });

        Intent intent = getIntent();
        // A non-empty "url" extra wins; with a missing or empty one, the main page loads.
        openUrl(TextUtils.isEmpty(intent.getStringExtra("url")) ? UrlConst.URL_MAIN : intent.getStringExtra("url"));
        // showPopup returns at once on a null or empty value, so an intent without "popupUrl"
        // shows no popup.
        showPopup(intent.getStringExtra("popupUrl"));
        // When FCMConst.getPushAgreement is true, the agreement screen is stacked over the page
        // with the same slide animations addFragment(Object) uses.
        if (FCMConst.getPushAgreement(this)) {
            addFragment(new PushAgreementFragment(), R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBaseInterface(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent, so later getIntent calls see the new extras.
        setIntent(intent);
        // "appGoMain" takes precedence over "url". An intent with neither leaves the current page
        // as it is.
        if (intent.getBooleanExtra("appGoMain", false)) {
            openUrl(UrlConst.URL_MAIN);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            openUrl(intent.getStringExtra("url"));
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored itself in context; clearing the field only
        // while it still points here keeps that newer instance reachable.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_footer_menu_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.main_footer_menu_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.main_footer_menu_refresh:
                // While a page loads (the bar shows) this stops it; otherwise it reloads.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    webView.stopLoading();
                } else {
                    reLoadUrl();
                }
                break;
            case R.id.main_footer_menu_notification:
                addFragment(new NotificationsFragment());
                break;
            case R.id.main_footer_menu_more:
                // GravityCompat.END follows the layout direction, so this opens the drawer on its
                // own side in both left-to-right and right-to-left layouts.
                drawerLayout.openDrawer(GravityCompat.END);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The checks run in order: open drawer, then stacked fragments (one per press), then web
        // history, then the close guard. On the first page with nothing stacked, the first press
        // shows the toast and the second one calls finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (!isGuardClose) {
            isGuardClose = true;
            Toast.makeText(this, R.string.main_msg_back_close, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * The right drawer: the member card, the rows of the member's pages and of the customer
     * centre, and the end row. The card and the rows follow the session each time it opens.
     */
    private void setRightMenu() {
        // Placeholder card for a logged-out user with no data; refreshRightMenu replaces it
        // through setMyPage each time the drawer opens.
        rightMenus.add(new RecordRightMenu(RightMenuConst.STYLE_101, RightMenuConst.TAG_LOGOUT, null));
        // STYLE_201 rows carry only a group title. The STYLE_202 rows made by addRightMenu carry a
        // tag, a title and a URL, and the STYLE_301 row at the end carries nothing.
        rightMenus.add(new RecordRightMenu(RightMenuConst.STYLE_201, getString(R.string.drawer_right_group_mypage)));
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_HOUSING_RESERVATION, R.string.drawer_right_housing_reservation, UrlConst.URL_MYPAGE_HOUSING_RESERVATION);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_ACTIVITY_RESERVATION, R.string.drawer_right_activity_reservation, UrlConst.URL_MYPAGE_ACTIVITY_RESERVATION);
        addRightMenu(RightMenuConst.TAG_SUB_WEB_VIEW_DOMESTIC_TOUR, R.string.drawer_right_tour_domestic, UrlConst.URL_MYPAGE_TOUR_DOMESTIC);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_ZZIM_LIST, R.string.drawer_right_zzim_list, UrlConst.URL_ZZIM_LIST);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_EVAL, R.string.drawer_right_my_eval, UrlConst.URL_MY_EVAL);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_NEED_LOGIN, R.string.drawer_right_my_inquiry, UrlConst.URL_MY_INQUIRY);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW_NEED_LOGIN, R.string.drawer_right_coupon_housing, UrlConst.URL_COUPON_HOUSING);
        addRightMenu(RightMenuConst.TAG_MEMBER_INFO, R.string.drawer_right_member_manage, UrlConst.URL_MEMBER_INFO_MANAGE);
        rightMenus.add(new RecordRightMenu(RightMenuConst.STYLE_201, getString(R.string.drawer_right_group_customer)));
        addRightMenu(RightMenuConst.TAG_WEB_VIEW, R.string.drawer_right_notice, UrlConst.URL_CUSTOMER_NOTICE);
        addRightMenu(RightMenuConst.TAG_WEB_VIEW, R.string.drawer_right_faq, UrlConst.URL_CUSTOMER_FAQ);
        rightMenus.add(new RecordRightMenu(RightMenuConst.STYLE_301));

        // The list is complete before the adapter is created, so the adapter starts with every
        // row.
        RecyclerView rightMenu = findViewById(R.id.main_right_menu);
        rightMenu.setLayoutManager(new LinearLayoutManager(this));
        rightMenuAdapter = new RightMenuAdapter(this, rightMenus);
        rightMenu.setAdapter(rightMenuAdapter);
        // Refreshing on every open means a login or logout done since the last open shows the next
        // time the drawer is opened.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refreshRightMenu();
            }
        });
    }

    /**
     * title is a string resource id, resolved here into the row's text.
     */
    private void addRightMenu(String tag, int title, String url) {
        rightMenus.add(new RecordRightMenu(RightMenuConst.STYLE_202, tag, getString(title), url));
    }

    /**
     * Rebinds the rows for the current session; a member's card waits (spinner) for the my-page data.
     */
    private void refreshRightMenu() {
        boolean session = SessionDBSingleton.getInstance(this).getSessionDBQuery().isExist();
        rightMenuAdapter.setSession(session);
        // Resetting the card first keeps the previous member's data from showing while the request
        // below is pending.
        setMyPage(RightMenuConst.TAG_LOGOUT, null);
        if (session) {
            // The call is asynchronous. RetrofitRequest delivers its answer on the main thread,
            // where it replaces the card. An error status gives a null body, so the card then gets
            // TAG_LOGIN with null data, the same as a failed call.
            RetrofitRequest.createRetrofitService(RetrofitService.class, UrlConst.API_MOBILE_GET_MYPAGE, true)
                    .getMyPageData(SessionDBSingleton.getInstance(this).getSessionDBQuery().select().getMemNo(), "YOUR_OPENAPI_KEY")
                    .enqueue(new Callback<RecordMyPage>() {
                        @Override
                        public void onResponse(Call<RecordMyPage> call, Response<RecordMyPage> response) {
                            setMyPage(RightMenuConst.TAG_LOGIN, response.body());
                        }

                        @Override
                        public void onFailure(Call<RecordMyPage> call, Throwable t) {
                            Logger.e(LOG_TAG, "my page api error : " + t);
                            setMyPage(RightMenuConst.TAG_LOGIN, null);
                        }
                    });
        }
        // Redraws every row with the new session flag at once, before any answer arrives.
        rightMenuAdapter.notifyDataSetChanged();
    }

    private void setMyPage(String tag, RecordMyPage myPage) {
        // Row 0 is replaced rather than changed in place, and only that row rebinds.
        rightMenus.set(0, new RecordRightMenu(RightMenuConst.STYLE_101, tag, myPage));
        rightMenuAdapter.notifyItemChanged(0);
    }

    private void showFooter(boolean show) {
        // The height is read here and not in onCreate, because the view has no height before
        // layout. The first call is always a hide, since the footer starts shown, so the kept
        // height is the one with the footer in view.
        if (webViewHeight == 0) {
            webViewHeight = webView.getHeight();
        }
        // The flag is set before the animations start, so scroll events during them do not start
        // the same animation again.
        isFooterShown = show;
        webView.startAnimation(new ToolBarAnimateWebView(show, webView, progressBar, footer, webViewHeight));
        footer.startAnimation(new ToolBarAnimateFooterView(show, footer));
    }

    /**
     * The app popup, unless the user asked not to see this popup again today.
     */
    private void showPopup(String popupUrl) {
        if (TextUtils.isEmpty(popupUrl)) {
            return;
        }
        // The popup is skipped only when both values match: the stored day equals today's
        // Calendar.DAY_OF_WEEK (1 to 7, so the default -1 never matches), and the stored URL
        // equals this one. A different URL still shows on the stored day.
        if (Property.getValue(this, "popup", "dismissday", -1) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                && popupUrl.equals(Property.getValue(this, "popup", "dismissurl", ""))) {
            return;
        }
        RecordPopup record = new RecordPopup();
        record.setPopupUrl(popupUrl);
        Bundle bundle = new Bundle();
        // The record travels as a Serializable argument under its class name, the key
        // PopupFragment reads it back by; fragment arguments are kept when the fragment is
        // recreated.
        bundle.putSerializable(RecordPopup.class.getName(), record);
        popupFragment = new PopupFragment();
        popupFragment.setArguments(bundle);
        popupFragment.show(getSupportFragmentManager(), PopupFragment.class.getName());
    }

    /**
     * Drops the reference kept by showPopup.
     */
    public void popupDismiss() {
        popupFragment = null;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns a new instance on each call; addFragment(Object) passes it the data through with.
     */
    public LoginFragment getLoginFragment() {
        return new LoginFragment();
    }

    /**
     * Hands the main WebView to BaseActivity's overload of the same name.
     */
    public void imageUploadTrigger() {
        imageUploadTrigger(webView);
    }

    @Override
    public void openUrl(String url) {
        Logger.d(LOG_TAG, "openUrl : " + url);
        closeDrawers();
        // Pops every stacked fragment, inclusive of the bottom one. The pop is scheduled, not
        // immediate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        webView.loadUrl(url);
    }

    @Override
    public void reLoadUrl() {
        webView.reload();
    }

    @Override
    public void openWebViewBrowser(String url, int type) {
        Intent intent;
        // Type 1 opens SubWebActivity. Any other value opens the in-app browser activity. Each one
        // gets the URL under its own extra key.
        if (type == 1) {
            intent = new Intent(this, SubWebActivity.class);
            intent.putExtra(SubWebActivity.SUB_WEBVIEW_APP_URL, url);
        } else {
            intent = new Intent(this, InterparkInAppBrowser.class);
            intent.putExtra(InterparkInAppBrowser.IN_APP_URL, url);
        }
        startActivity(intent);
    }

    @Override
    public void addFragment(Object data) {
        // A Fragment is stacked as it is. Any other value, null included, becomes the data of a
        // new login screen.
        if (data instanceof Fragment) {
            addFragment((Fragment) data, R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom);
        } else {
            addFragment(getLoginFragment().with(data), R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom);
        }
    }

    @Override
    public void addFragment(final Fragment fragment, final int... animations) {
        Logger.d(LOG_TAG, "addFragment : " + fragment.getClass().getSimpleName());
        // Lets page callbacks that are off the main thread call this method; on the main thread
        // the body runs at once.
        runOnUiThread(() -> {
            // Skips an instance that is already added, and an activity that
            // Utils.isActivityAvailable rejects, so the same instance is never added twice.
            if (fragment.isAdded() || !Utils.isActivityAvailable(MainActivity.this)) {
                return;
            }
            closeDrawers();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // When animations are given, they are read in order as enter, exit, pop-enter and
            // pop-exit.
            if (animations.length > 0) {
                ft.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
            }
            // Added over android.R.id.content, the whole content area, so it covers the page, the
            // footer and the drawer. The class name serves as both the tag and the back-stack
            // name.
            ft.add(android.R.id.content, fragment, fragment.getClass().getName());
            ft.addToBackStack(fragment.getClass().getName());
            // commitAllowingStateLoss lets the add go through after onSaveInstanceState, where
            // commit would throw; the add can then be lost if the state is restored.
            ft.commitAllowingStateLoss();
        });
    }

    @Override
    public boolean removeFragment(View v) {
        // Pops at once and returns false when no fragment is stacked.
        return getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        // The client field comes from BaseActivity.
        return googleApiClient;
    }
}
