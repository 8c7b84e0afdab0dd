/*
 * Decides how in-app messages are shown and what their clicks do. Display is deferred while the
 * intro flag is set and allowed otherwise. A message or button click with a URI goes through
 * inAppMessageClickLoad: a javascript: string is run in the attached WebView, any other non-empty
 * URL is loaded there, and the result picks the flag passed to the closer. The WebView and intro
 * flag come from setters, so callers must set them before messages arrive for clicks to reach a
 * page.
 */
package com.valmefen.app.stay.appboy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class CustomInAppMessageListener implements IInAppMessageManagerListener
{
    public static final String TAG = "CustomInAppMessageListener";

    private Context mContext;
    /**
     * May be null, and then click URLs are not loaded anywhere, though the message is still
     * closed.
     */
    private WebView mCurrentWebView;

    private boolean isIntro = false;

    public CustomInAppMessageListener(Context context)
    {
        mContext = context;
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage)
    {
        // Returning false leaves each received message in the SDK's normal display flow.
        return false;
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage)
    {
        // Hold messages back while the intro screen is showing
        if (isIntro)
            return InAppMessageOperation.DISPLAY_LATER;

        return InAppMessageOperation.DISPLAY_NOW;
    }

    /**
     * Returns true only for a non-empty URL that does not start with "javascript". For example,
     * "javascript:run()" is evaluated and yields false, while a page URL is loaded and yields true
     * even when no WebView is attached.
     */
    private boolean inAppMessageClickLoad(String url)
    {
        boolean isPop = false;

        try
        {
            if (!TextUtils.isEmpty(url))
            {
                if (url.startsWith("javascript"))
                {
                    if (mCurrentWebView != null)
                        mCurrentWebView.evaluateJavascript(url, null);
                }
                else
                {
                    if (mCurrentWebView != null)
                        mCurrentWebView.loadUrl(url);

                    isPop = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isPop;
    }

    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser)
    {
        Log.d(TAG, "onInAppMessageClicked");

        try
        {
            if (inAppMessage.getClickAction() == ClickAction.URI)
            {
                // A loaded page URL closes the message with false; a script, empty URL or failure
                // closes it with true.
                if (inAppMessageClickLoad(inAppMessage.getUri().toString()))
                    inAppMessageCloser.close(false);
                else
                    inAppMessageCloser.close(true);
            }
            else
            {
                // Clicks without a URI action only close the message.
                inAppMessageCloser.close(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returning true marks the click as handled here, even when an exception was caught above.
        return true;
    }

    @Override
    public boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton button, InAppMessageCloser inAppMessageCloser)
    {
        Log.d(TAG, "onInAppMessageButtonClicked");

        try
        {
            if (button.getClickAction() == ClickAction.URI)
            {
                // Same close rule as a body click, but it reads the button's own action and URI.
                if (inAppMessageClickLoad(button.getUri().toString()))
                    inAppMessageCloser.close(false);
                else
                    inAppMessageCloser.close(true);
            }
            else
            {
                inAppMessageCloser.close(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage)
    {

    }

    @Override
    public void beforeInAppMessageViewOpened(View view, IInAppMessage inAppMessage)
    {

    }

    @Override
    public void afterInAppMessageViewOpened(View view, IInAppMessage inAppMessage)
    {

    }

    @Override
    public void beforeInAppMessageViewClosed(View view, IInAppMessage inAppMessage)
    {

    }

    @Override
    public void afterInAppMessageViewClosed(IInAppMessage inAppMessage)
    {

    }

    public void setIsIntro(boolean isIntro)
    {
        this.isIntro = isIntro;
    }

    public void setWebView(WebView webView)
    {
        mCurrentWebView = webView;
    }
}
