/*
 * Custom-scheme URL strings. Every entry begins with INTERPARK_APP, so a startsWith check against
 * it matches all of them, including the login and window entries.
 */
package com.valmefen.app.stay.consts;

public class SchemeConst {

    public static final String INTERPARK_APP = "interparkapp://";
    public static final String INTERPARK_APP_LOGIN = "interparkapp://login";
    public static final String INTERPARK_APP_BRAZE = "interparkapp://braze";
    public static final String INTERPARK_APP_BRAZE_PURCHASE = "interparkapp://braze_paylog";
    public static final String INTERPARK_APP_WINDOW_OPEN = "interparkapp://window.open";
    public static final String INTERPARK_APP_WINDOW_CLOSE = "interparkapp://window.close";

}
