/*
 * Style codes and string tags for a right-side menu, with no logic of their own. The style values
 * are distinct ints, with STYLE_EMPTY as 0, so they can serve as switch labels.
 */
package com.valmefen.app.stay.consts;

public class RightMenuConst {

    public static final int STYLE = 100;
    public static final int STYLE_101 = 101;
    public static final int STYLE_201 = 201;
    public static final int STYLE_202 = 202;
    public static final int STYLE_301 = 301;
    public static final int STYLE_EMPTY = 0;

    /**
     * The eight tags from TAG_WEB_VIEW_COUNT through TAG_WEB_VIEW_NEED_LOGIN all begin with
     * "webView", so a prefix test cannot tell them apart. Compare whole values instead.
     */
    public static final String TAG_MEMBER_INFO = "memberInfo";
    public static final String TAG_WEB_VIEW_COUNT = "webViewCount";
    public static final String TAG_WEB_VIEW_HOUSING_RESERVATION = "webViewCountHousingReservation";
    public static final String TAG_WEB_VIEW_ACTIVITY_RESERVATION = "webViewCountActivityReservation";
    public static final String TAG_WEB_VIEW_ZZIM_LIST = "webViewZzimList";
    public static final String TAG_WEB_VIEW_EVAL = "webViewNewEval";
    public static final String TAG_WEB_VIEW = "webView";
    public static final String TAG_WEB_VIEW_NEW = "webViewNew";
    public static final String TAG_WEB_VIEW_NEED_LOGIN = "webViewNeedLogin";
    public static final String TAG_LOGIN = "login";
    public static final String TAG_LOGOUT = "logout";
    public static final String TAG_SUB_WEB_VIEW = "subWebView";
    public static final String TAG_SUB_WEB_VIEW_DOMESTIC_TOUR = "subWebViewDomesticTour";

}
