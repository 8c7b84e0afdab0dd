/*
 * Prepares a WebView for the app's pages in one static call. It turns on JavaScript, wide
 * viewport, multiple windows and DOM and database storage, blocks mixed content, accepts
 * third-party cookies and turns off the cache. It also appends an app identity suffix to the user
 * agent and hands http(s) downloads to the system DownloadManager.
 */
package com.valmefen.app.stay.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valmefen.app.stay.BuildConfig;

import java.util.LinkedHashMap;

public class WebBaseSettings
{
	private static final String LOG_TAG = WebBaseSettings.class.getName();


	/**
	 * WebView 환경설정
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebViewSettings(WebView webView) {

		Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed content 차단
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		// 서드파티 쿠키 설정
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		// Form data saving is turned off only on Android N (API 24) and above; older versions keep
		// their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			webView.getSettings().setSaveFormData(false);
		}

		// 캐시모드
		// LOAD_CACHE_ELSE_NETWORK - 캐시 우선, 없으면 네트워크 참조
		// LOAD_NO_CACHE - 캐시를 사용하지 않으며, 네트워크 이용.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// A LinkedHashMap keeps insertion order, so the fields appear in the user agent exactly in
		// the order they are put here.
		LinkedHashMap<String, String > customUA = new LinkedHashMap<>();
		customUA.put("Type", "App|mobile_app");
		customUA.put("Platform", "Android");
		customUA.put("Svc", "Housing");
		customUA.put("Scheme", "staycheckinnow");
		customUA.put("Version", BuildConfig.VERSION_NAME);
		customUA.put("Build", String.valueOf(BuildConfig.VERSION_CODE));
		customUA.put("Market", Utils.getStringCapitalized("store") + "|market_store");

		// The map's toString gives "{Type=App|mobile_app, Platform=Android, ...}"; stripping the
		// braces yields "StayApp/1.0 ( Type=App|mobile_app, Platform=Android, Svc=Housing, ... )".
		String customUASetting = String.format("StayApp/1.0 ( %s )", customUA.toString().replaceAll("[{}]", ""));

		// The suffix is added after whatever user agent the WebView currently has, so a second
		// call on the same WebView would append it again.
		webView.getSettings().setUserAgentString(String.format("%s %s", webView.getSettings().getUserAgentString(), customUASetting));

		// 다운로드 처리
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// DownloadManager는 http(s) 주소만 받는다 (blob:, data: 주소는 받지 않음)
				if (!URLUtil.isNetworkUrl(url)) return;

				// 다운로드를 위한 Uri 생성
				Uri uri = Uri.parse(url);
				// 파일명: Content-Disposition의 파일명, 없으면 주소에서 정함 (경로가 없는 주소도)
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

				// DownloadManager Request 생성
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle(fileName);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The guessed name serves both as the notification title and as the file name in
				// the public Downloads directory.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

				// The download service is taken from the WebView's own context, so no separate
				// Context has to be passed in.
				DownloadManager downloadManager = (DownloadManager) webView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
				downloadManager.enqueue(request);
			}
		});
	}
}
