/*
 * Routes navigation for the join web view. shouldOverrideUrlLoading lets WebView load http, https
 * and javascript URLs itself and sends every other URL through three handlers in turn:
 * intent-style URLs that open another app or its store page, the library's custom scheme whose
 * host selects an action on the host activity, and tel, mailto and smsto links turned into
 * platform intents. onPageFinished copies the page title to an optional title view. When an SNS
 * type is set, it also reads the shop cookies to either store a PMD_SEQ value or start a login
 * sync from the SNO cookie. The activity and the type fields are protected so the popup subclass
 * reuses the same handlers.
 */
package com.valmefen.library.openid.joinwebview.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valmefen.library.openid.DLog;
import com.valmefen.library.openid.OpenIdConfig;
import com.valmefen.library.openid.OpenIdManager;
import com.valmefen.library.openid.OpenIdManagerOld;
import com.valmefen.library.openid.OpenIdUtil;
import com.valmefen.library.openid.joinwebview.JoinWebViewActivity;
import com.valmefen.library.openid.joinwebview.WebUtils;
import com.valmefen.library.openid.joinwebview.WebViewPopupManager;

public class JoinWebViewClient extends WebViewClient {

    protected final Activity mActivity;

    /**
     * The section type is only forwarded to the login sync; the SNS type gates the cookie handling
     * in onPageFinished, where "01" selects the PMD_SEQ branch and any other non-empty value the
     * SNO branch.
     */
    protected String mSectionType, mSnsType;

    /**
     * Optional; null skips the title update, as the popup client does.
     */
    protected TextView mTvTitle;

    public JoinWebViewClient(Activity activity, String sectionType, String snsType, TextView tvTitle) {
        mActivity = activity;
        mSectionType = sectionType;
        mSnsType = snsType;
        mTvTitle = tvTitle;
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info; a null
     * context, an empty name or a NameNotFoundException all give false.
     */
    private boolean checkPackageLocal(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.d("Local packageName is No exist");
        }
        return false;
    }

    /**
     * Handles URLs in the library's own scheme, where the host names the action and query
     * parameters carry its data, and returns true when it consumed the URL. Another scheme, a
     * missing host, an unknown action or any thrown exception gives false, so the caller can try
     * the next handler.
     */
    protected boolean customScheme(WebView webView, String url) {
        try {
            Uri aUri = Uri.parse(url);
            String aScheme = aUri.getScheme();

            if (!TextUtils.isEmpty(aScheme) && aScheme.equals("interparkopenid")) {
                String aAction = aUri.getHost();
                DLog.d("customScheme = " + aAction);

                if (aAction == null) {
                    return false;
                }

                // The host is mapped to an index first and then branched on; for example, host
                // goto gives 2 and loads the url query parameter, while an unrecognized host gives
                // -1 and falls through to false.
                int actionIndex;
                switch (aAction) {
                    case "close":
                        actionIndex = 0;
                        break;
                    case "home":
                        actionIndex = 1;
                        break;
                    case "goto":
                        actionIndex = 2;
                        break;
                    case "withdraw":
                        actionIndex = 3;
                        break;
                    case "sns":
                        actionIndex = 4;
                        break;
                    default:
                        actionIndex = -1;
                        break;
                }

                if (actionIndex == 0) {
                    // With no popups open, a close request ends the activity; otherwise the
                    // WebUtils window-close script is evaluated in this web view instead.
                    if (WebViewPopupManager.getInstance().getPopupWebViewCount() == 0) {
                        WebViewPopupManager.getInstance().clear();

                        mActivity.finish();
                    } else {
                        WebUtils.evaluateJavascript(webView, WebUtils.JAVASCRIPT_WINDOW_CLOSE);
                    }

                    return true;
                } else if (actionIndex == 1) {
                    DLog.d("home :: ");
                    // Popups are cleared first; the cast below requires the host to be a
                    // JoinWebViewActivity.
                    WebViewPopupManager.getInstance().clear();

                    ((JoinWebViewActivity)mActivity).goToHome();

                    return true;
                } else if (actionIndex == 2) {
                    // A missing url parameter yields null, which is passed to goToUrl unchanged.
                    String aGoToUrl = aUri.getQueryParameter("url");
                    DLog.d("goTo :: " + aGoToUrl);
                    WebViewPopupManager.getInstance().clear();
                    ((JoinWebViewActivity)mActivity).goToUrl(aGoToUrl);
                    return true;
                } else if (actionIndex == 3) {
                    ((JoinWebViewActivity)mActivity).setWithDraw();

                    WebViewPopupManager.getInstance().clear();
                    // RESULT_OK with IS_WITHDRAW set to true is recorded, but this branch does not
                    // finish the activity, so the caller receives the result whenever the activity
                    // later closes.
                    Intent aIntent = new Intent();
                    aIntent.putExtra("IS_WITHDRAW", true);
                    mActivity.setResult(Activity.RESULT_OK, aIntent);
                    return true;
                } else if (actionIndex == 4) {

                    // A missing or empty otp or snsTp parameter becomes an empty string, so the
                    // login call always receives non-null values for both.
                    String aOTPStr = aUri.getQueryParameter("otp");
                    if (TextUtils.isEmpty(aOTPStr)) {
                        aOTPStr = "";
                    }

                    String aSNSTypeStr = aUri.getQueryParameter("snsTp");
                    if (TextUtils.isEmpty(aSNSTypeStr)) {
                        aSNSTypeStr = "";
                    }

                    OpenIdManager.interparkOtpLogin(mActivity, aOTPStr, aSNSTypeStr, null);

                    return true;
                }
            }
        } catch (Exception aEx) {
            // Exceptions, for example from a malformed URL or a failed cast, are logged and turn
            // into false.
            DLog.d("Custom scheme error : " + aEx.toString());
        }
        return false;
    }

    /**
     * Turns tel, mailto and smsto links into dial, send-mail and send-to intents and returns true
     * for those three prefixes; any other URL returns false without side effects.
     */
    protected boolean defalutCommonUrl(String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DLog.e("no dial app : " + e.toString());
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL expects an array, so the single to-address is wrapped; the
            // message/rfc822 type targets mail apps.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            i.setType("message/rfc822");
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                DLog.e("no mail app : " + e.toString());
            }
            return true;
        } else if (url.startsWith("smsto:")) {
            Uri aUri = Uri.parse(url);

            // From KitKat on, the default SMS app is targeted explicitly when one is set, and a
            // null package leaves the intent implicit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String aPackageName = Telephony.Sms.getDefaultSmsPackage(mActivity);

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, aUri);

                if (aPackageName != null) {
                    sendIntent.setPackage(aPackageName);
                }

                try {
                    mActivity.startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    DLog.e("no sms app : " + e.toString());
                }
            } else {
                //하위버전 SMS호출
                Intent intent = new Intent(Intent.ACTION_SENDTO, aUri);
                mActivity.startActivity(intent);
            }

            return true;
        }

        return false;
    }

    /**
     * Parses the URL as an intent URI and, only when it names a package, views its target with
     * ACTION_VIEW. If no app handles that, a market details intent for the package opens the store
     * page instead. Both cases return true; no package or a parse failure gives false.
     */
    protected boolean doCheckIntentSchemeUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            Uri parsedUri;
            try {
                // For intent: URLs, the target is the data string rebuilt from the intent's scheme
                // and path; for other schemes, the URL itself is the target.
                if (url.startsWith("intent")) {
                    parsedUri = Uri.parse(intent.getDataString());
                } else {
                    parsedUri = Uri.parse(url);
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }

            String packageName = intent.getPackage();
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, parsedUri);
                    // The negative request code means no result is expected back.
                    mActivity.startActivityIfNeeded(viewIntent, -1);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    mActivity.startActivityIfNeeded(marketIntent, -1);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e2) {
            DLog.e("Exception : " + e2.toString());
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DLog.i("WebView onPageFinished : " + view.getTitle() + ", " + url);

        if (mTvTitle != null) {
            // Only the part before the first " - " is shown; for example, a title "Join - Shop"
            // shows "Join". The length check guards a title made only of separators, which splits
            // to an empty array.
            String[] split = view.getTitle().split(" - ");
            if (split.length > 0) {
                mTvTitle.setText(split[0]);
            }
        }

        DLog.i("WebView UserAgent : " + view.getSettings().getUserAgentString());

        if (!TextUtils.isEmpty(mSnsType)) {
            // 회원가입 성공 시 쿠키 확인 로직(OpenIdManagerOld.mIsUse == true)
            CookieManager cookieManager = CookieManager.getInstance();

            // The cookie string for the shop domain is split on "; " into pairs, and each pair is
            // split on "=" into key and value.
            String cookies = cookieManager.getCookie(".shop.example");
            DLog.i("onPageFinished Cookies : " + cookies);

            if (!TextUtils.isEmpty(cookies)) {
                // PMD_SEQ 쿠키가 있으면 값을 저장하고 쿠키를 비움
                if (mSnsType.equals("01") && cookies.contains(OpenIdConfig.CookieKey.PMD_SEQ.getKey())) {
                    // For example, a cookie string whose pairs include the PMD_SEQ key with value
                    // 42 stores 42 through OpenIdUtil.
                    String[] cookieArray = TextUtils.split(cookies, "; ");
                    for (String cookie : cookieArray) {
                        String[] cookieKV = TextUtils.split(cookie, "=");
                        String key = cookieKV[0];
                        String value = cookieKV[1];

                        if (key.equals(OpenIdConfig.CookieKey.PMD_SEQ.getKey())) {
                            if (!TextUtils.isEmpty(value)) {
                                OpenIdUtil.setPmdSeq(mActivity, value);
                                // The key is then blanked in the jar by setting it to an empty
                                // value, and the change is persisted with CookieSyncManager before
                                // Lollipop or with CookieManager.flush after it.
                                cookieManager.setCookie(".shop.example", OpenIdConfig.CookieKey.PMD_SEQ.getKey() + "=;");

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    CookieSyncManager.getInstance().sync();
                                } else {
                                    cookieManager.flush();
                                }

                                DLog.i("변경된 Cookies 확인 : " + cookieManager.getCookie(".shop.example"));

                                DLog.i("갱신된 PMD_SEQ값 = " + value);
                            }
                            // Returns as soon as the PMD_SEQ key is met, even when its value is
                            // empty, so super.onPageFinished is skipped on this path.
                            return;
                        }
                    }
                } else if (!mSnsType.equals("01") && cookies.contains(OpenIdConfig.CookieKey.INTERPARK_SNO.getKey()) && OpenIdManagerOld.mIsUse) {
                    // This branch also needs the OpenIdManagerOld.mIsUse flag. The SNO value is
                    // taken from its cookie, and an APP_AUTO_LOGIN cookie equal to N in any case
                    // aborts before any sync.
                    String[] keyValues = TextUtils.split(cookies, "; ");

                    String snoUniqueCode = null;
                    for (String keyValue : keyValues) {
                        String[] kv = TextUtils.split(keyValue, "=");
                        String key = kv[0];
                        String val = kv[1];

                        if (!mSnsType.equals("01") && TextUtils.equals(key, OpenIdConfig.CookieKey.INTERPARK_SNO.getKey())) {
                            snoUniqueCode = val;
                        }

                        if (TextUtils.equals(key, OpenIdConfig.CookieKey.APP_AUTO_LOGIN.getKey())) {
                            if (!TextUtils.isEmpty(val) && val.toUpperCase().equals("N")) {
                                return;
                            }
                        }
                    }

                    // With an SNO value present, loading stops and the whole cookie string goes to
                    // the login sync along with the section type; super.onPageFinished is skipped
                    // here too.
                    if (!TextUtils.isEmpty(snoUniqueCode)) {
                        view.stopLoading();
                        DLog.i("interparkLoginSync !!!!!");
                        OpenIdManagerOld.interparkLoginSync(mActivity, cookies, mSectionType);
                        return;
                    }
                }
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DLog.i("WebView onPageStarted : " + view.getTitle());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http나 https 로 시작하는 것은 own
        DLog.i("shouldOverrideUrlLoading URL = " + url);

        // Returning false lets WebView load these URLs itself.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:")) {
            return false;
        }

        // 웹뷰에서 호출할 수 없는 urlScheme나 market, 외부 앱 이동 등 분기 처리
        if (doCheckIntentSchemeUrl(url) || customScheme(view, url) || defalutCommonUrl(url)) {
            view.stopLoading();
        }

        return true;
    }
}
