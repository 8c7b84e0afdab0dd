/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.ui.inappmessage;

import com.appboy.models.IInAppMessage;

/** Handed to the app's click callbacks; closes the message it was made for, if still shown. */
public class InAppMessageCloser {
    private final AppboyInAppMessageManager mManager;
    private final IInAppMessage mInAppMessage;

    InAppMessageCloser(AppboyInAppMessageManager manager, IInAppMessage inAppMessage) {
        mManager = manager;
        mInAppMessage = inAppMessage;
    }

    public void close(boolean animate) {
        mManager.closeInAppMessage(mInAppMessage, animate);
    }
}
