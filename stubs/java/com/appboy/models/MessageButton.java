/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.models;

import android.net.Uri;

import com.appboy.enums.inappmessage.ClickAction;

/** A button of an in-app message, with its own click action and target. */
public class MessageButton {
    private final ClickAction mClickAction;
    private final Uri mUri;

    public MessageButton(ClickAction clickAction, Uri uri) {
        mClickAction = clickAction == null ? ClickAction.NONE : clickAction;
        mUri = uri;
    }

    public ClickAction getClickAction() {
        return mClickAction;
    }

    public Uri getUri() {
        return mUri;
    }
}
