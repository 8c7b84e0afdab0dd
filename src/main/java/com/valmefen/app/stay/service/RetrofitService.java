/*
 * Declares the app's Retrofit HTTP calls. Each method returns an unexecuted Call, so nothing is
 * sent until the caller runs execute or enqueue, and the Retrofit instance's converter turns the
 * reply into the named type. The form-encoded methods send their @Field values as a URL-encoded
 * POST body, and both member lookups also send an openapikey header. The page-data path starts
 * with a slash, so Retrofit resolves it from the host root and always adds housingResMonth=12.
 */
package com.valmefen.app.stay.service;

import com.valmefen.app.stay.model.AppVersion;
import com.valmefen.app.stay.record.RecordMyEval;
import com.valmefen.app.stay.record.RecordMyPage;
import com.valmefen.app.stay.record.RecordNotificationList;
import com.valmefen.app.stay.record.RecordNotificationReceive;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitService {

    //앱버전 체크
    @GET("api/app/v1/tour/versions")
    Call<AppVersion> checkAppVersion(@Query("o") String os, @Query("a") String app, @Query("v") String version);

    /**
     * 전송된 메시지 조회 함수
     */
    @FormUrlEncoded
    @POST("ntf/message/index.html")
    Call<RecordNotificationList> receiveMessageListGCM(
            @Field("CMD") String cmd,
            @Field("mem_no") String mem_no,
            @Field("limit") String limit,
            @Field("upper_msg_id") String upper_msg_id,
            @Field("under_msg_id") String under_msg_id,
            @Field("dev_key") String dev_key,
            @Field("AI") String AI
    );

    /**
     * Posts to the same path as receiveMessageListGCM; only the form fields sent, including the
     * caller's CMD value, and the type the reply is converted to differ.
     */
    @FormUrlEncoded
    @POST("ntf/message/index.html")
    Call<RecordNotificationReceive> getMegBoxDetail(
            @Field("CMD") String cmd,
            @Field("AI") String AI,
            @Field("svc") String svc,
            @Field("created") String created,
            @Field("dev_os") String dev_os,
            @Field("dev_key") String dev_key,
            @Field("mem_no") String mem_no
    );

    //내 off 조회하기
    @FormUrlEncoded
    @POST("/Members/checkinnow?housingResMonth=12")
    Call<RecordMyPage> getMyPageData(
            @Field("MemberNO") String MemberNO,
            @Header("openapikey") String openapikey
    );

    //나의 평가 개수 가져오기
    @FormUrlEncoded
    @POST("Members/Review/WriteCount")
    Call<RecordMyEval> getMyEvalData(
            @Field("Category") String Category,
            @Field("MemberNO") String MemberNO,
            @Header("openapikey") String openapikey
    );
}
