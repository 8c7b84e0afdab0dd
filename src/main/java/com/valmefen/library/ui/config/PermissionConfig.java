/*
 * Lists the permissions shown in the permission dialog, each with a title, a description and an
 * icon drawable.
 */
package com.valmefen.library.ui.config;

import com.valmefen.library.ui.R;

/**
 * 권한 리스트
 * - 권한 리스트 아이템 정의
 */
public enum PermissionConfig {
    /**
     * CALL and CALL_CENTER share a title and icon and differ only by description, as do TOUR_MEDIA
     * and MEDIA.
     */
    ID("ID", "기기 식별 및 광고 트래킹", R.drawable.ic_perm_id)
    ,DEVICE("기기 및 앱 기록", "앱 상태(버전) 확인", R.drawable.ic_perm_device)
    ,WIFI("Wi-Fi 연결 정보", "앱 이용 네트워크 연결 확인", R.drawable.ic_perm_wifi)
    ,OVERLAY("다른 앱 위에 그리기", "보안 관련 체크", R.drawable.ic_perm_overlay)
    ,CALL("전화", "기기 식별", R.drawable.ic_perm_call)
    ,CALL_CENTER("전화", "고객센터 전화문의 연결", R.drawable.ic_perm_call)
    ,CAMERA("카메라", "포토리뷰 작성 사진 또는 촬영", R.drawable.ic_perm_camera)
    ,MIC("마이크", "검색 서비스 및 음성 인식", R.drawable.ic_perm_mic)
    ,LOCATION("위치정보", "주소 검색을 위한 위치 확인", R.drawable.ic_perm_location)

    ,TOUR_MEDIA("미디어/파일", "톡집사 상담, 포토리뷰 작성 또는 저장, 증빙서류 업로드", R.drawable.ic_perm_media)

    ,MEDIA("미디어/파일", "포토리뷰 작성 또는 저장, 증빙서류 업로드", R.drawable.ic_perm_media)

    ,CALENDAR("캘린더", "일정 추가 및 미리 알림", R.drawable.ic_perm_cal)
    ,SAVE("저장", "불편 접수, 사진 선택", R.drawable.ic_perm_save);

    /**
     * These fields are public and mutable. PermissionDialog reads them directly, and a setter
     * changes the one shared constant for every user of it in the process.
     */
    public String title;
    public String desc;
    public int icon;

    PermissionConfig(String title, String desc, int icon) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns this so setter calls can be chained.
     */
    public PermissionConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return this.desc;
    }

    public PermissionConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public int getIcon() {
        return this.icon;
    }

    public PermissionConfig setIcon(int icon) {
        this.icon = icon;
        return this;
    }

}
