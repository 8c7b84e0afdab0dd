/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.kakaolink.v2;

/** The result of a sent link. */
public class KakaoLinkResponse {
    private final String mWarningMsg;

    public KakaoLinkResponse(String warningMsg) {
        mWarningMsg = warningMsg == null ? "" : warningMsg;
    }

    /** Empty when there is no warning; never null. */
    public String getWarningMsg() {
        return mWarningMsg;
    }
}
