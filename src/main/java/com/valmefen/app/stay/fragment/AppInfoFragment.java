/*
 * Shows the installed version, then downloads this app's public Play Store page with Volley and
 * scrapes the latest released version from its HTML. The update button becomes visible when
 * Utils.isVersionUpdated returns true for the scraped version. onAttach must run first because it
 * stores the host activity as both BaseInterface and AppCompatActivity. onViewCreated then binds
 * the views and starts the request, whose callback later writes into the saved tvReleaseVer and
 * btAppUpdate. The menu rows open terms pages by pushing a WebFragment that carries a RecordWeb
 * through BaseInterface.addFragment, and onStart reports a screen view to Analytics.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.BuildConfig;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordWeb;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.util.VolleySingleton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Both fields point to the same host activity; they are set in onAttach and read by the click
     * handler and the version request.
     */
    private BaseInterface baseInterface;
    private AppCompatActivity activity;

    /**
     * Also used as the Volley request tag, so requests queued by this screen can be identified by
     * it.
     */
    private static final String LOG_TAG = AppInfoFragment.class.getName();

    /** UI components */
    private TextView tvReleaseVer;
    /**
     * Its visibility is changed only by the version response handler.
     */
    private ImageButton btAppUpdate;

    /**
     * 라이브러리 실행 클래스의 액티비티로 부터 인터페이스를 받아옴.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException if the host activity does not implement BaseInterface
        // or does not extend AppCompatActivity.
        baseInterface = (BaseInterface) activity;
        this.activity = (AppCompatActivity) activity;
    }


    /**
     * 버튼 처리
     */
    @Override
    public void onClick(View v) {
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        switch (v.getId()) {

            case R.id.appinfo_content_btn_update:
                // Opens the store listing for this same package id through the market URI scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                break;

            case R.id.appinfo_menu_01:
            {
                // The three menu cases differ only in the URL. The bundle key is the RecordWeb
                // class name, so the receiving fragment must read it back under that same key.
                WebFragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                RecordWeb webData = new RecordWeb();
                webData.setLinkUrl(UrlConst.URL_TERMSINFO_MEMBER_CLAUSE);
                bundle.putSerializable(RecordWeb.class.getName(), webData);
                fragment.setArguments(bundle);
                baseInterface.addFragment(fragment, new int[] { R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom });
                break;
            }

            case R.id.appinfo_menu_02:
            {
                WebFragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                RecordWeb webData = new RecordWeb();
                webData.setLinkUrl(UrlConst.URL_TERMSINFO_PROTECT_PRAVACY);
                bundle.putSerializable(RecordWeb.class.getName(), webData);
                fragment.setArguments(bundle);
                baseInterface.addFragment(fragment, new int[] { R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom });
                break;
            }

            case R.id.appinfo_menu_03:
            {
                WebFragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                RecordWeb webData = new RecordWeb();
                webData.setLinkUrl(UrlConst.URL_TERMSINFO_WORKER);
                bundle.putSerializable(RecordWeb.class.getName(), webData);
                fragment.setArguments(bundle);
                baseInterface.addFragment(fragment, new int[] { R.animator.slide_in_bottom, R.animator.slide_out_top, R.animator.slide_in_top, R.animator.slide_out_bottom });
                break;
            }
        }
    }


    /**
     * Content View 반환
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_appinfo, container, false);
    }


    /**
     * View 구성
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvCurrentVer = view.findViewById(R.id.appinfo_txt_current_ver);
        tvReleaseVer = view.findViewById(R.id.appinfo_txt_release_ver);
        btAppUpdate = view.findViewById(R.id.appinfo_content_btn_update);

        // Fills the resource's two placeholders with the version name and the version code as
        // text, for example "2.8.9" and "42".
        tvCurrentVer.setText(String.format(getString(R.string.appinfo_msg_current_ver), BuildConfig.VERSION_NAME, String.valueOf(BuildConfig.VERSION_CODE)));

        // The update button gets its listener here, but it becomes visible only after a successful
        // version lookup.
        view.findViewById(R.id.appinfo_content_btn_update).setOnClickListener(this);
        view.findViewById(R.id.appinfo_menu_01).setOnClickListener(this);
        view.findViewById(R.id.appinfo_menu_02).setOnClickListener(this);
        view.findViewById(R.id.appinfo_menu_03).setOnClickListener(this);

        // Runs every time the view is created, so a recreated view fetches the store page again.
        getAppVersionInfo();
    }


    /**
     * Play Store 에서 App Version 정보 가져옴
     */
    private void getAppVersionInfo() {
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Volley delivers both listeners on the main thread, which lets them set the views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.i(LOG_TAG, response);

                if (response != null) {
                    try {
                        String strVersion = null;

                        int tag_position = response.indexOf("softwareVersion\">");
                        if (tag_position != -1) {
                            // The offset 17 is the length of the marker softwareVersion">. Exactly
                            // 100 characters are taken after it, so a shorter remainder throws,
                            // and the catch below then skips the fallback. For example, "2.8.9
                            // </div>" is cut at the first '<' and trimmed to "2.8.9". If there is
                            // no '<', indexOf returns -1 and substring throws.
                            final String verSubStr = response.substring(tag_position + 17, tag_position + 17 + 100);
                            strVersion = verSubStr.substring(0, verSubStr.indexOf("<")).trim();
                        }

                        // softwareVersion 태그가 없으면 Current Version 항목에서 버전 추출
                        if (strVersion == null) {
                            String currentStr = "Current Version</div>";
                            tag_position = response.indexOf(currentStr);
                            if (tag_position != -1) {
                                // Takes 500 characters starting at the marker; a shorter remainder
                                // throws into the catch, leaving the views unchanged.
                                String subStr = response.substring(tag_position, tag_position + 500);
                                // Each part may have several digits: "2.8.9", "2.10.1" and
                                // "12.3.4" match whole.
                                Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+");
                                Matcher matcher = pattern.matcher(subStr);
                                // find() returns the first x.y.z match in the window, so a
                                // two-part version such as "3.1" is not found.
                                if (matcher.find()) {
                                    strVersion = matcher.group(0);
                                }
                            }
                        }

                        Logger.i(LOG_TAG, strVersion);

                        if (strVersion != null) {
                            tvReleaseVer.setText(String.format(getString(R.string.appinfo_msg_release_ver), strVersion));
                            if (Utils.isVersionUpdated(strVersion)) {
                                btAppUpdate.setVisibility(View.VISIBLE);
                            } else {
                                btAppUpdate.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // When no version is found, the text is cleared and the button keeps
                            // whatever visibility it already had.
                            tvReleaseVer.setText(null);
                        }
                    } catch (Exception e) {
                        // Any parse failure is only printed; the release text and the button stay
                        // as they were.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed, and the views stay unchanged.
                error.printStackTrace();
            }
        });
        stringRequest.setTag(LOG_TAG);
        // Returns at once after queueing; the result arrives later in one of the two listeners.
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }


    /**
     * Fragment 시작 시 호출
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            // The cast requires the Application to be an AnalyticsApplication; any failure here is
            // caught and only printed.
            Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
            // The screen name is the category string and the title joined as "category - title".
            t.setScreenName(String.format("%s - %s", getString(R.string.ga_screen_name_category_app), getString(R.string.appinfo_title)));
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fragment 정지 시 호출
     */
    @Override
    public void onStop() {
        // Adds nothing beyond the base behaviour; screen tracking happens only in onStart.
        super.onStop();
    }
}
