/*
 * Shared constants for data loading, delimiters, app identifiers, intent extras and user-agent
 * building. Nothing here runs, so each value matters only where other code reads it.
 */
package com.valmefen.app.stay.consts;

public class DataConst {

    public static final int DATA_LOADING_DELAYED = 250;

    public static final String DELIMITER_DOUBLE_AT_SIGN = "@@";
    /**
     * A single pipe is a regex metacharacter, so String.split with this value splits between every
     * character unless it is quoted first, for example with Pattern.quote.
     */
    public static final String DELIMITER_PIPE = "|";

    public static final String APP_OS = "a";
    public static final String APP_TYPE = "checkinnow";

    public static final String EXTRA_KEY_VIEW_TYPE = "viewType";
    public static final String EXTRA_VALUE_VIEW_TYPE_SUBWEB = "SubWebView";
    public static final String EXTRA_VALUE_VIEW_TYPE_INAPP = "InAppBrowser";
    public static final String EXTRA_KEY_IS_DEEP_LINK = "isDeepLink";
    public static final String EXTRA_KEY_CALLBACK = "callback";
    public static final String EXTRA_IS_BRAZE = "is_braze";

    public static final String URL = "url";
    public static final String POPUP_URL = "popupUrl";

    public static final String USER_AGENT_BUILD = "Build";
    /**
     * Has exactly one %s, so String.format takes one argument: passing "Build" gives "StayApp/1.0
     * ( Build )".
     */
    public static final String USER_AGENT_FORMAT = "StayApp/1.0 ( %s )";

    /**
     * These keys name user-agent fields beside USER_AGENT_BUILD, and are kept separate from the
     * format string above.
     */
    public static final String USER_AGENT_SVC = "Svc";
    public static final String USER_AGENT_TYPE = "Type";
    public static final String USER_AGENT_VERSION = "Version";
    public static final String USER_AGENT_MARKET = "Market";
    public static final String USER_AGENT_SCHEME = "Scheme";
    public static final String USER_AGENT_PLATFORM = "Platform";

}
