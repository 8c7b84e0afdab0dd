package com.valmefen.library.openid;

import java.util.Map;

/**
 * OpenId API 결과 리스너.
 * onSuccess: 서버가 답한 결과 맵(RES_CODE, RES_MESSAGE, 로그인이면 회원 정보)과 아이디 토큰.
 * onFailed: 서버에 닿지 못했거나 답을 읽지 못한 경우의 오류 코드.
 */
public interface InterparkAPIListener {
    void onSuccess(Map<String, String> resultMap, String idToken);

    void onFailed(int errorCode);
}
