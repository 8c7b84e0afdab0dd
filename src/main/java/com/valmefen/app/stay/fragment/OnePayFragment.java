/*
 * Shows a web page inside a WebView set up by Web.setWebView. setWebViewUrl only stores a second
 * WebView and a URL. onActivityCreated, which runs after onViewCreated has found and configured
 * webView, adds the stored WebView as a child of webView and loads the stored URL. Values handed
 * over after that point are not read until the view is created again.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.util.Web;

public class OnePayFragment extends Fragment {
    private static final String LOG_TAG = OnePayFragment.class.getName();

    private AppCompatActivity appCompatActivity;
    private BaseInterface baseInterface;

    /**
     * Set only through setWebViewUrl; when it is non-null, it is attached inside webView on each
     * onActivityCreated.
     */
    public WebView openWebView;
    public WebView webView;
    private String url;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (openWebView != null) {
                // A view recreated from the back stack finds openWebView still in the old WebView,
                // so it is taken out of that first; addView throws for a view that has a parent.
                if (openWebView.getParent() != null) {
                    ((ViewGroup) openWebView.getParent()).removeView(openWebView);
                }
                webView.addView(openWebView);
            }

            // With no stored URL, nothing is loaded here.
            if (url != null) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseInterface = (BaseInterface) activity;
        appCompatActivity = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onepay, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Analytics screen view named from the app category and the one-pay title; a failure
            // is only printed.
            Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.setScreenName(String.format("%s - %s", getString(R.string.ga_screen_name_category_app), getString(R.string.onepay_title)));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webView);

        Web.setWebView(appCompatActivity, baseInterface, webView);
    }

    /**
     * Either argument may be null: a null WebView is skipped and a null URL loads nothing.
     */
    public void setWebViewUrl(WebView webView, String url) {
        try {
            this.openWebView = webView;
            this.url = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
