/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds in-app messages and shows one at a time through the app's listener. There is no view:
 * the shown message is kept as getDisplayedInAppMessage() until it is closed, and a tap is made
 * with clickDisplayedInAppMessage().
 */
public class AppboyInAppMessageManager {
    private static final String TAG = "AppboyInAppMessageMgr";
    private static AppboyInAppMessageManager sInstance;

    private final Deque<IInAppMessage> mWaiting = new ArrayDeque<>();
    private IInAppMessageManagerListener mCustomListener;
    private IInAppMessage mDisplayed;
    private Activity mActivity;

    public static synchronized AppboyInAppMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppboyInAppMessageManager();
        }
        return sInstance;
    }

    public synchronized void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        mCustomListener = listener;
    }

    /** Called on activity resume; retries the messages held back until now. */
    public void registerInAppMessageManager(Activity activity) {
        synchronized (this) {
            mActivity = activity;
        }
        requestDisplayInAppMessage();
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /** A message arrives: the app may take it, otherwise it waits for display. */
    public void addInAppMessage(IInAppMessage inAppMessage) {
        if (inAppMessage == null) {
            return;
        }
        IInAppMessageManagerListener listener = listener();
        if (listener != null && listener.onInAppMessageReceived(inAppMessage)) {
            return;
        }
        synchronized (this) {
            mWaiting.push(inAppMessage);
        }
        requestDisplayInAppMessage();
    }

    /**
     * Shows the newest waiting message if none is shown, as the listener allows: DISPLAY_LATER
     * keeps it waiting, DISCARD drops it and tries the next. True when a message was shown.
     */
    public boolean requestDisplayInAppMessage() {
        while (true) {
            IInAppMessage next;
            synchronized (this) {
                if (mDisplayed != null || mWaiting.isEmpty()) {
                    return false;
                }
                next = mWaiting.pop();
            }
            IInAppMessageManagerListener listener = listener();
            InAppMessageOperation operation = listener == null
                    ? InAppMessageOperation.DISPLAY_NOW
                    : listener.beforeInAppMessageDisplayed(next);
            if (operation == InAppMessageOperation.DISPLAY_LATER) {
                synchronized (this) {
                    mWaiting.push(next);
                }
                return false;
            }
            if (operation == InAppMessageOperation.DISCARD) {
                continue;
            }
            synchronized (this) {
                mDisplayed = next;
            }
            return true;
        }
    }

    public synchronized IInAppMessage getDisplayedInAppMessage() {
        return mDisplayed;
    }

    /** Taps the shown message. False when none is shown. */
    public boolean clickDisplayedInAppMessage() {
        IInAppMessage message = getDisplayedInAppMessage();
        if (message == null) {
            return false;
        }
        IInAppMessageManagerListener listener = listener();
        InAppMessageCloser closer = new InAppMessageCloser(this, message);
        if (listener == null || !listener.onInAppMessageClicked(message, closer)) {
            runClickAction(message.getClickAction(), message.getUri());
            closer.close(true);
        }
        return true;
    }

    void closeInAppMessage(IInAppMessage message, boolean animate) {
        synchronized (this) {
            if (message == null || mDisplayed != message) {
                return;
            }
            mDisplayed = null;
        }
        IInAppMessageManagerListener listener = listener();
        if (listener != null) {
            listener.onInAppMessageDismissed(message);
            listener.afterInAppMessageViewClosed(message);
        }
        requestDisplayInAppMessage();
    }

    private synchronized IInAppMessageManagerListener listener() {
        return mCustomListener;
    }

    private void runClickAction(ClickAction clickAction, Uri uri) {
        Activity activity;
        synchronized (this) {
            activity = mActivity;
        }
        if (clickAction != ClickAction.URI || uri == null || activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (RuntimeException e) {
            Log.w(TAG, "No activity opens " + uri, e);
        }
    }
}
