/*
 * Action strings for app shortcuts, one per shortcut target. They are plain literals, so any code
 * that matches an incoming action must use exactly the same text.
 */
package com.valmefen.app.stay.consts;

public class ActionConst {

    public static final String SHORTCUT_HOUSING_SEARCH = "com.valmefen.shortcut.housing.search";
    public static final String SHORTCUT_SPECIAL_PRICE = "com.valmefen.shortcut.special.price";
    public static final String SHORTCUT_EVENT_COUPON = "com.valmefen.shortcut.event.coupon";
    public static final String SHORTCUT_TICKET_SEARCH = "com.valmefen.shortcut.ticket.search";

}
