/*
 * Builds a full-screen white container for a child window that a page opens. It holds its own
 * WebView with a thin progress bar across the top. Each constructor builds the views through init,
 * and setWebView then configures the WebView and hands it to the WebView transport message so the
 * new window's content loads into it. WebViewPopupManager stacks these views and reads getWebView
 * on back presses; after setWebViewClear that getter returns null.
 */
package com.valmefen.library.openid.joinwebview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valmefen.library.openid.joinwebview.client.JoinWebChromeClient;
import com.valmefen.library.openid.joinwebview.client.PopupWebViewClient;

public class WebPopupView extends RelativeLayout {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public WebPopupView(Context context) {
        super(context);
        init();
    }

    public WebPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mWebView, layoutParams);

        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        int progressColor = Color.parseColor("#e83535");
        mProgressBar.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        // Converts 4dp to pixels for the current density, for example 8 px at density 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The bar is added after the WebView so it draws on top. With no position rules,
        // RelativeLayout places it at the top edge.
        addView(mProgressBar, progressParams);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(Message resultMsg, String snsType, String sectionType) {
        WebUtils.setWebSetting(mWebView);

        // The context must be an Activity, because both clients receive it through a cast. Any
        // other context throws ClassCastException here.
        mWebView.setWebChromeClient(new JoinWebChromeClient((Activity) getContext(), mProgressBar, snsType, sectionType));
        mWebView.setWebViewClient(new PopupWebViewClient((Activity) getContext(), sectionType, snsType));
        mWebView.addJavascriptInterface(new WebAppInterface(getContext(), mWebView), "WebAppInterface");

        // resultMsg.obj is cast to a WebViewTransport. Setting this WebView on it and sending the
        // message makes the new window load here. A null message skips the handoff and leaves a
        // configured but empty WebView.
        if (resultMsg != null) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebView);
            resultMsg.sendToTarget();
        }
    }

    /**
     * Detaches the client and drops the reference. Afterwards getWebView returns null, and back
     * handling skips this popup's WebView.
     */
    public void setWebViewClear(){
        if(mWebView != null){
            mWebView.setWebViewClient(null);
            mWebView = null;
        }
    }
}
