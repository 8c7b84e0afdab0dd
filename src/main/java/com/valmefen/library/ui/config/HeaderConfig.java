/*
 * Two sets of header button kinds: a default set, which includes NONE, and a my-page set; both
 * have BACK.
 */
package com.valmefen.library.ui.config;

public class HeaderConfig {

    // 기본 default Header
    public enum DefaultHeader {
        BACK,
        HOME,
        CLOSE,
        SEARCH,
        LEFT_TEXT,
        RIGHT_TEXT,
        NONE
    }

    // 마이페이지 Header
    public enum MyPageHeader {
        PUSH,
        SETTING,
        BACK
    }
}
