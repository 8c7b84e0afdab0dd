package com.valmefen.library.openid.network

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.valmefen.library.openid.token.model.OpenIdResponse
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * OpenId 서버 API
 */
interface OpenIdService {
    @POST("v1/login")
    fun login(@Body params: JsonObject): Call<OpenIdResponse>

    @POST("v1/login/otp")
    fun otpLogin(@Body params: JsonObject): Call<OpenIdResponse>

    @POST("v1/member/status")
    fun memberStatus(@Body params: JsonObject): Call<OpenIdResponse>

    @POST("v1/logout")
    fun logout(@Body params: JsonObject): Call<OpenIdResponse>
}

/**
 * OpenId 서버 Retrofit 서비스 (서버 주소별 하나). 응답 콜백은 메인 스레드에서 받는다.
 */
object NetworkManager {
    /** 이 시스템 속성이 서버 주소 SERVER를 주면 http(s)://HOST/PATH?Q 요청은 SERVER/HOST/PATH?Q로 간다 */
    private const val STUB_SERVER_PROPERTY = "stay.stub.server"

    private val services = HashMap<String, OpenIdService>()

    @JvmStatic
    @Synchronized
    fun getInstance(baseUrl: String): OpenIdService = services.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(OkHttpClient.Builder().addInterceptor(::toStubServer).build())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(OpenIdService::class.java)
    }

    private fun toStubServer(chain: Interceptor.Chain): Response {
        val server = System.getProperty(STUB_SERVER_PROPERTY)
        val request = chain.request()
        if (server.isNullOrEmpty()) return chain.proceed(request)

        val url = request.url()
        val query = url.encodedQuery()?.let { "?$it" } ?: ""
        return chain.proceed(request.newBuilder().url(HttpUrl.get("$server/${url.host()}${url.encodedPath()}$query")).build())
    }
}
