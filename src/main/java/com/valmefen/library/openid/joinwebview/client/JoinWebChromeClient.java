/*
 * Drives the browser-chrome side of the join web view. It opens and closes child windows through
 * the shared popup manager, answers geolocation prompts, shows JavaScript alert and confirm boxes
 * as native dialogs, and mirrors load progress into an optional progress bar. onCreateWindow
 * builds a popup view and stacks it on the activity's root content view, and onCloseWindow unwinds
 * that stack or finishes the activity when no popup is left. The SNS and section types are read
 * only in onCreateWindow, which hands them on to each new popup.
 */
package com.valmefen.library.openid.joinwebview.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valmefen.library.openid.DLog;
import com.valmefen.library.openid.PermissionUtil;
import com.valmefen.library.openid.joinwebview.JoinWebViewActivity;
import com.valmefen.library.openid.joinwebview.WebPopupView;
import com.valmefen.library.openid.joinwebview.WebViewPopupManager;

public class JoinWebChromeClient extends WebChromeClient {

    /**
     * Host activity, used as the dialog context, as the root for popup views, and as the activity
     * finished when the last window closes.
     */
    private final Activity mActivity;
    private final ProgressBar mProgressBar;
    /**
     * Passed unchanged to every popup view made in onCreateWindow and not read anywhere else in
     * this class.
     */
    private String mSnsType, mSectionType;

    public JoinWebChromeClient(Activity activity, ProgressBar progressBar, String snsType, String sectionType) {
        mActivity = activity;
        mProgressBar = progressBar;
        mSnsType = snsType;
        mSectionType = sectionType;
    }

    @Override
    public void onCloseWindow(WebView view) {
        DLog.d("onCloseWindow in");
        // A count of zero means no popup is open, so the popup state is cleared and the whole
        // activity ends instead of a view being detached.
        if (WebViewPopupManager.getInstance().getPopupWebViewCount() == 0) {
            WebViewPopupManager.getInstance().clear();

            mActivity.finish();
        } else {
            // Otherwise the manager removes popup views from the same root content container that
            // onCreateWindow added them to.
            ViewGroup contentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R
                    .id.content);
            WebViewPopupManager.getInstance().removeViewList(contentView);

            super.onCloseWindow(view);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup view gets resultMsg, the message WebView uses to receive the new window's web
        // view, along with the SNS and section types; returning true below tells WebView that a
        // window is being created.
        WebPopupView popupView = new WebPopupView(mActivity);
        popupView.setWebView(resultMsg, mSnsType, mSectionType);

        ViewGroup contentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R
                .id.content);
        WebViewPopupManager.getInstance().addViewList(contentView, popupView);
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Request code 200 goes to PermissionUtil; when the permission is already granted, invoke
        // with true, true allows the origin and retains that decision.
        if (PermissionUtil.permissionCheck(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION, 200)) {
            callback.invoke(origin, true, true);
        } else {
            // 권한 요청 결과 후 처리하도록 콜백 보관
            if (mActivity instanceof JoinWebViewActivity) {
                ((JoinWebViewActivity) mActivity).setGeoPermissionCallbackData(callback, origin);
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // When the activity is null or finishing, no dialog is built, but true is still returned,
        // so WebView shows no default alert either.
        if (mActivity != null && !mActivity.isFinishing()) {
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("샘플포털")
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            dialog.dismiss();
                        }
                    })
                    .create();
            // An outside touch cancels the alert, and the cancel listener confirms the result just
            // as the button does, so the page's alert call returns whichever way the box is
            // closed.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (mActivity != null && !mActivity.isFinishing()) {
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("샘플포털")
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                            dialog.dismiss();
                        }
                    }).create();
            // Unlike the alert, a confirm cannot be closed by an outside touch, so the page gets
            // an explicit choice; a back-key cancel still maps to cancel, so the page's confirm
            // call returns false.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.show();
        }

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar != null) {
            // Any value below 100 keeps the bar visible and 100 hides it; for example, 45 shows
            // the bar at 45, while 100 hides it after setting it full.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setProgress(newProgress);
        }
    }
}
