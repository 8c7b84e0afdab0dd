/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.enums.inappmessage;

/** What a click on an in-app message or one of its buttons asks for. */
public enum ClickAction {
    NEWS_FEED,
    URI,
    NONE
}
