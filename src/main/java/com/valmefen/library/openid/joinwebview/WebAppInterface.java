package com.valmefen.library.openid.joinwebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * 회원 웹화면의 자바스크립트 브리지 ("WebAppInterface").
 * 웹화면의 동작(닫기, 홈, 이동, 탈퇴, SNS 로그인)은 interparkopenid:// 스킴으로 JoinWebViewClient가 받는다.
 */
public class WebAppInterface {

    public WebAppInterface(Context context, WebView webView) {
    }
}
