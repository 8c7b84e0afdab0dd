/*
 * Keeps a process-wide stack of WebPopupView child windows shown over the join page. addViewList
 * and removeViewList push and pop views with a 300 ms vertical slide. popupWebViewBackPressed
 * decides what a back press does: navigate or close the top popup, navigate the base page, or
 * report that the activity may close. clear drops the list and the singleton together, so the next
 * getInstance starts with an empty stack.
 */
package com.valmefen.library.openid.joinwebview;

import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import java.util.ArrayList;

public class WebViewPopupManager {
    /**
     * Double-checked locking. volatile makes a fully built instance visible to other threads.
     */
    private static volatile WebViewPopupManager sInstance;
    private volatile ArrayList<WebPopupView> mPopupViewList = new ArrayList<>();

    public static WebViewPopupManager getInstance() {
        if (sInstance == null) {
            synchronized (WebViewPopupManager.class) {
                if (sInstance == null) sInstance = new WebViewPopupManager();
            }
        }
        return sInstance;
    }

    public void addViewList(ViewGroup parentView, WebPopupView webPopupView) {
        if (parentView == null) return;
        // The view starts one full view height below its final position and slides up into place.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        webPopupView.startAnimation(animation);

        parentView.addView(webPopupView);
        mPopupViewList.add(webPopupView);
    }

    public void clear() {
        // Callers should call getInstance again afterwards. This instance's list is now null,
        // which getLastPopupView treats as empty.
        mPopupViewList = null;
        sInstance = null;
    }

    public WebPopupView getLastPopupView() {
        if (mPopupViewList != null && mPopupViewList.size() > 0) {
            return mPopupViewList.get(mPopupViewList.size() - 1);
        } else {
            return null;
        }
    }

    public int getPopupWebViewCount() {
        return mPopupViewList.size();
    }

    /**
     * Returns true only when no popup is open and the base WebView is null or has no history,
     * after clearing the manager. Every other path handles the press itself and returns false. A
     * popup with no history is asked to close through window.close() rather than being removed
     * here.
     */
    public boolean popupWebViewBackPressed(WebView baseWebView) {
        WebPopupView popupView = getLastPopupView();
        if (popupView != null) {
            WebView popupWebView = popupView.getWebView();
            if (popupWebView != null && popupWebView.canGoBack()) {
                popupWebView.goBack();
            } else if (popupWebView != null) {
                WebUtils.evaluateJavascript(popupWebView, WebUtils.JAVASCRIPT_WINDOW_CLOSE);
            }
        } else {
            if (baseWebView != null && baseWebView.canGoBack()) {
                baseWebView.goBack();
            } else {
                clear();
                return true;
            }
        }
        return false;
    }

    public void removeViewList(ViewGroup parentView) {
        if (mPopupViewList != null && mPopupViewList.size() > 0) {
            WebPopupView removeView = mPopupViewList.get(mPopupViewList.size() - 1);
            // Reverses the add animation by sliding the top view down by its own height. The view
            // leaves the list and parentView in the same call, so parentView must be the group it
            // was added to.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            removeView.startAnimation(animation);

            mPopupViewList.remove(removeView);
            parentView.removeView(removeView);
        }
    }
}
