/*
 * Tab bar buttons, each with a numeric id, an icon drawable and a label. The fields are fixed
 * after construction and read through getters.
 */
package com.valmefen.library.ui.config;

import com.valmefen.library.ui.R;

public enum TabBarConfig {
    /**
     * Ids run 0 to 7 in declaration order, matching each constant's ordinal().
     */
    BACK(0, R.drawable.ico_footer_back, "back"),
    HOME(1, R.drawable.ico_footer_home, "홈"),
    TALK(2, R.drawable.ico_footer_talk, "톡집사"),
    SEARCH(3, R.drawable.ico_footer_search, "검색"),
    LOCATION(4, R.drawable.ico_footer_location, "지도"),
    MYPAGE(5, R.drawable.ico_footer_mypage, "마이페이지"),
    REFRESH(6, R.drawable.ico_footer_refresh, "새로고침"),
    TOP(7, R.drawable.ico_footer_top, "top");

    private int id;
    private int image;
    private String label;

    TabBarConfig(int id, int image, String label) {
        this.id = id;
        this.image = image;
        this.label = label;
    }

    public int getId() {
        return id;
    }
    public int getImage() {
        return image;
    }
    public String getLabel() {
        return label;
    }

}
