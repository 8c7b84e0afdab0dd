/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.models;

import android.net.Uri;

import com.appboy.enums.inappmessage.ClickAction;

/** An in-app message as the app's listener sees it. */
public interface IInAppMessage {
    ClickAction getClickAction();

    /** The message's target; null when the click action is not URI. */
    Uri getUri();
}
