package com.valmefen.library.openid.token;

/**
 * OpenId 클라이언트(제휴 앱): 서버에 보내는 아이디와 앱 패키지명.
 * CHECKIN_APP이 이 앱이다.
 */
public enum OpenIdClientId {
    SHOP_APP("shop", "com.valmefen.shop"),
    PET_APP("pet", "com.valmefen.pet"),
    BOOK_APP("book", "com.valmefen.book"),
    EBOOK_APP("ebook", "com.valmefen.ebook"),
    TICKET_APP("ticket", "com.valmefen.ticket"),
    MTICKET_APP("mticket", "com.valmefen.mticket"),
    PLAYDB_APP("playdb", "com.valmefen.playdb"),
    TOUR_APP("tour", "com.valmefen.tour"),
    AIR_APP("air", "com.valmefen.air"),
    CHECKIN_APP("checkin", "com.valmefen.app.stay"),
    SHOP_OPENID_SAMPLE_APP("shopSample", "com.valmefen.openidsample"),
    TOUR_OPENID_SAMPLE_APP("tourSample", "com.valmefen.openidsampletour");

    private final String id;
    private final String packageName;

    OpenIdClientId(String id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
