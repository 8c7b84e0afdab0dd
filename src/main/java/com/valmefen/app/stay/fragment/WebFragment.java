/*
 * Shows a single web page in a WebView with a progress bar, taking its link from a RecordWeb
 * passed in the arguments. setArguments pulls the record out of the bundle, and onAttach keeps the
 * host activity as both BaseInterface and AppCompatActivity. onViewCreated sets up zoom and hands
 * the WebView, progress bar and host to Web.setWebView. onActivityCreated then loads the record's
 * link, so by then both the view and the record must exist. onStart sends an analytics screen
 * view.
 */
package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.record.RecordWeb;
import com.valmefen.app.stay.util.Web;

public class WebFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = WebFragment.class.getName();

	private BaseInterface baseInterface;
	private AppCompatActivity appCompatActivity;

	/**
	 * Filled by setArguments from the bundle entry keyed by RecordWeb's class name, and read in
	 * onActivityCreated for the URL to load.
	 */
	private RecordWeb record;

	private ViewHolder viewHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.viewHolder = new ViewHolder();
		this.viewHolder.webView = (WebView) view.findViewById(R.id.webView);
		this.viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
		this.viewHolder.webView.getSettings().setSupportZoom(true);
		this.viewHolder.webView.getSettings().setBuiltInZoomControls(true);
		this.viewHolder.webView.getSettings().setDisplayZoomControls(false);

		// Uses the activity and interface saved in onAttach, which runs before onViewCreated in
		// the fragment lifecycle.
		Web.setWebView(appCompatActivity, baseInterface, this.viewHolder.webView, this.viewHolder.progressBar);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.baseInterface = (BaseInterface) activity;
		this.appCompatActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The screen view is named "<app category> - <web title>"; failures are printed so the
		// page still loads.
		try {
		AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();
		Tracker tracker = application.getDefaultTracker();
		tracker.setScreenName(String.format("%s - %s", this.getString(R.string.ga_screen_name_category_app), this.getString(R.string.web_title)));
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading happens here instead of in onViewCreated, after the WebView has been set up by
		// Web.setWebView.
		this.viewHolder.webView.loadUrl(this.record.getLinkUrl());
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.record = (RecordWeb) args.getSerializable(RecordWeb.class.getName());
	}

	/**
	 * Keeps references to the views found in onViewCreated, so later callbacks don't search the
	 * layout again.
	 */
	class ViewHolder {
		WebView webView;
		ProgressBar progressBar;
	}
}
