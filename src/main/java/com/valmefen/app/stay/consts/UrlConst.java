/*
 * Holds the app's fixed strings: a custom URL scheme, analytics service names, and the web pages
 * and API addresses that the screens open or call. Most addresses are built when the class
 * initializes, by joining the result of the inherited isSecure(...) with one of the inherited host
 * getters and a path. Each value is therefore computed once and then stays fixed for the life of
 * the process. A few entries are complete literal addresses, bare paths or templates that callers
 * must finish.
 */
package com.valmefen.app.stay.consts;

/**
 * Extends HostConst so the field initializers below can call isSecure and the host getters without
 * qualifying them.
 */
public class UrlConst extends HostConst {

    public final static String SCHEME                                   = "travelshoptourcheckinnow";
    public final static String GA_SERVICE                               = "HousingApp";
    public final static String SVC                                      = "Housing";

    // 일반
    public final static String URL_LOGIN                                = "/auth/login.html";
    /**
     * Has a host and path but no scheme.
     */
    public final static String URL_LOGIN_TOUR                           = "travelshop.example/login";
    public final static String API_HOUSING_GET_MY_COUPON_LIST           = "http://housing.travelshoptour.example/WSA/FrontUI/FrontUI.asmx/Cm_MyCouponList";

    // 호스트 / 포인트몰
    public final static String INTERPARK_HOST                           = ".travelshop.example";
    public final static String URL_I_POINT_MALL                         = "http://ipointmall.travelshop.example/ipoint/MyIpointDtl.do?_method=initialMobile";

    // EGS App Tracking
    public final static String API_EGS_APP_TRACKING_URL                 = "http://es.travelshop.example/elog/tour.app.info";
    public final static String API_EGS_APP_PAGING_TRACKING_URL          = "http://es.travelshop.example/elog/tour.action.view";
    public final static String API_EGS_APP_EVENT_TRACKING_URL           = "http://es.travelshop.example/elog/tour.event.click";

    // 투어 앱 내 연동 용
    public final static String SCHEME_TOUR_MAIN                         = "travelshoptourmain://execute?url=http://mtour.travelshop.example/checkinnow/?isAppLaunch=1";
    public final static String URL_TERMSINFO_WORKER                     = "http://www.ftc.go.kr/info/bizinfo/communicationViewPopup.jsp?wrkr_no=2148798889";
    public final static String URL_COMPANY_CS                           = "http://mtour.travelshop.example/event.aspx?seq=11038";
    /**
     * The boolean passed to isSecure is chosen per entry, so changing it alters the prefix of that
     * one address only.
     */
    public final static String URL_MEMBER_INFO_MANAGE                   = isSecure(true) + getHostIncorp() +  "/member/memberjoin.do";
    public final static String URL_MEMBER_GOOD_SERVICE_CHECK            = isSecure(true) + getHostIncorp() +  "/member/MemberGoodService.do?_method=GoodServiceChk";
    public final static String URL_TERMSINFO_MEMBER_CLAUSE              = isSecure(true) + getHostInterpark() + "/auth/terms/termsInfo.html?termsType=mem_clause";
    public final static String URL_TERMSINFO_PROTECT_PRAVACY            = isSecure(true) + getHostInterpark() + "/auth/terms/termsInfo.html?termsType=protect_privacy";
    /**
     * Being a compile-time constant, this value is copied into any class that reads it, so those
     * classes must be recompiled after a change.
     */
    public final static String TOUR_TALK_EVENT_PAGE_NUMBER              = "9206";
    /**
     * Appends the number above to the seq parameter, for example giving "/Event.aspx?seq=9206"
     * after the prefix and host.
     */
    public final static String URL_TOURTALK_EVENT_PAGE                  = isSecure(false) + getHost() + "/Event.aspx?seq=" + TOUR_TALK_EVENT_PAGE_NUMBER;
    /**
     * A template with two %s slots, filled in order as the method value and then the type value.
     * Pass it through String.format with both arguments; used as it stands, the address contains a
     * literal "%s".
     */
    public final static String URL_ONEPAY_MANAGE                        = isSecure(true)  + getHost() + "/housing/OnePay/Manage.aspx?method=%s&type=%s";

    // Shortcut
    public final static String URL_SHORTCUT_SPECIAL_PRICE               = isSecure(false) + getHost() + "/checkinnow/?mbn=tourmobile&mln=m_menu_housing_5";
    public final static String URL_SHORTCUT_HOUSING_SEARCH              = isSecure(false) + getHost() + "/checkinnow/?mbn=tourmobile&mln=m_menu_housing_1";
    public final static String URL_SHORTCUT_TICKET_SEARCH               = isSecure(false) + getHost() + "/checkinnow/?mbn=tourmobile&mln=m_menu_housing_4";
    public final static String URL_SHORTCUT_EVENT_COUPON                = isSecure(false) + getHost() + "/checkinnow/Event?gubun=newhousing";

    // 마이 페이지
    public final static String URL_MY_EVAL                              = isSecure(true)  + getHost() + "/CheckInNow/mypage/myevallist";
    public final static String URL_MY_INQUIRY                           = isSecure(true)  + getHost() + "/CheckInNow/mypage/myinquiry";
    public final static String URL_MAIN                                 = isSecure(false) + getHost() + "/checkinnow";
    public final static String URL_EVENT_SPREAD                         = isSecure(false) + getHost() + "/Event.aspx?seq=7508";

    public final static String URL_CUSTOMER                             = isSecure(false) + getHost() + "/CheckInNow/Customer";
    public final static String URL_CUSTOMER_NOTICE                      = isSecure(false) + getHost() + "/CheckInNow/Customer/Notice";
    public final static String URL_CUSTOMER_FAQ                         = isSecure(false) + getHost() + "/CheckInNow/Customer/Faq";

    /**
     * Reservation and bookmark pages use getHostTravel(), while the other my-page entries use
     * getHost().
     */
    public final static String URL_MYPAGE_HOUSING_RESERVATION           = isSecure(true)  + getHostTravel() + "/checkinnow/reservation";
    public final static String URL_MYPAGE_ACTIVITY_RESERVATION          = isSecure(true)  + getHostTravel() + "/voucher/reservationList";
    public final static String URL_MYPAGE_TOUR_DOMESTIC                 = isSecure(false) + getHost() + "/tour/MyPage.aspx?pageType=dom";

    public final static String URL_COUPON_HOUSING                       = isSecure(true)  + getHost() + "/checkinnow/mypage/mycouponlist";

    public final static String URL_ZZIM_LIST                            = isSecure(true)  + getHostTravel() + "/trip/bookmark/checkinnow";

    public final static String URL_NONMEMBER_RESERVATION_HOUSING        = isSecure(true)  + getHost() + "/checkinnow/nonmember/login";

    // API
    public final static String API_MOBILE_GET_SPLASH                    = getApiMobile() + "/app/splash/android/housing";
    /**
     * Ends with a slash, so whatever a caller appends becomes the next path segment directly.
     */
    public final static String API_MOBILE_GET_MYPAGE                    = getApiMobile() + "/Members/";
    public final static String API_MOBILE_POST_MYEVAL                   = getApiMobile() + "/Members/Review/WriteCount";
    public final static String API_MOBILE_GET_APP_POPUP                 = getApiMobile() + "/app/apppopup/android/housing";
    public final static String API_MOBILE_GET_APP_CLOSE_POPUP           = getApiMobile() + "/App/AppClosePopup";

    /** 앱 업데이트 **/
    public final static String API_TRAVEL_CHECK_APP_VERSION             = isSecure(true) + getHostTravel();

}
