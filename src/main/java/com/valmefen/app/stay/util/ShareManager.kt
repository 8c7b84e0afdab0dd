/*
 * Turns a query-string URI carrying msg, url, img and desc parameters into a share through one of
 * four routes: a mail chooser, a Facebook share dialog, a Kakao feed message or a tweet page shown
 * in the app's own WebFragment. Each public method first returns quietly on a null activity or
 * context, then parses its own copy of the parameters, so the methods share no state beyond the
 * log tag. Only the mail route does background work: it downloads the image on an IO thread and
 * builds the intent back on the main thread, with a progress dialog open in between.
 */
package com.valmefen.app.stay.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valmefen.app.stay.R
import com.valmefen.app.stay.fragment.WebFragment
import com.valmefen.app.stay.record.RecordWeb
import com.valmefen.app.stay.rxExtension.toNullableObject
import com.valmefen.app.stay.widget.CustomProgressDialog
import com.valmefen.library.cameraview.util.CaptureUtil
import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.FeedTemplate
import com.kakao.message.template.LinkObject
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic

object ShareManager {
    private var TAG = ShareManager::class.java.simpleName
    /**
     * E-mail로 보내기
     */
    @JvmStatic
    fun shareEmailOrSms(activity: Activity?, queryString: String) {
        // Without an activity there is nothing to show a dialog on or start a chooser from, so the
        // call does nothing.
        if (activity == null) {
            return
        }
        val customProgressDialog =
            CustomProgressDialog.show(activity, null, null, true, true, null)
        try {
            val url = Uri.parse(queryString)
            // Missing parameters become "" so the formatted mail body does not print the word
            // "null" where msg or url would go.
            val msg = if (null != url.getQueryParameter("msg")) url.getQueryParameter("msg") else ""
            val contentUrl =
                if (null != url.getQueryParameter("url")) url.getQueryParameter("url") else ""
            val img =
                if (null != url.getQueryParameter("img")) url.getQueryParameter("img") else ""
            Log.i(TAG, "msg - $msg")
            Log.i(TAG, "url - $contentUrl")
            Log.i(TAG, "img - $img")

            customProgressDialog.show()
            // Picasso's get() blocks, so the download runs on the IO scheduler. No img parameter or
            // an IOException leaves the bitmap null and the mail falls back to text only.
            Observable.fromCallable {
                // 1. 네트워크 작업 (IO Thread)
                var bitmap: Bitmap? = null
                try {
                    if (!img.isNullOrBlank()) {
                        bitmap = Picasso.with(activity).load(img).get()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // RxJava 2 does not allow a callable to emit null, so a missing bitmap is wrapped
                // instead of returned bare.
                bitmap.toNullableObject() // null일 수 있는 결과를 NullableObject로 감쌈
            }
                .subscribeOn(Schedulers.io()) // 네트워크 작업은 IO 스레드에서
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // 2. UI 작업 (Main Thread)
                    if (customProgressDialog.isShowing) {
                        customProgressDialog.dismiss()
                    }
                    val email = Intent(Intent.ACTION_SEND)
                    val text = String.format(
                        "%s\n\n%s\n%s",
                        activity.getString(R.string.app_name),
                        msg,
                        contentUrl
                    )
                    email.putExtra(Intent.EXTRA_TEXT, text)
                    // 그림 세팅
                    if (it.value == null) {
                        email.type = "plain/text"
                    } else {
                        // This flag and the image type are set only when a bitmap arrived, so the
                        // text-only mail keeps default flags.
                        email.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        email.type = "image/*"
                        // The bitmap is written to a cache file and turned into a URI under the
                        // package string; if that yields null, the mail still has the image type
                        // but no attachment.
                        val uri =
                            it.value?.let { bitmap ->
                                CaptureUtil.convertBitmapToCacheFileUri(
                                    activity, "com.valmefen.app.stay",
                                    bitmap
                                )
                            }
                        if (uri != null) {
                            email.putExtra(Intent.EXTRA_STREAM, uri)
                        }
                    }
                    activity.startActivity(Intent.createChooser(email, "Mail 보내기"))
                }, { throwable ->
                    // 에러 처리
                    if (customProgressDialog.isShowing) {
                        customProgressDialog.dismiss()
                    }
                    throwable.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    Log.e(TAG, "invokeSend error")
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 페이스북으로 보내기
     */
    @JvmStatic
    fun shareFacebook(activity: Activity?, queryString: String) {
        if (activity == null) {
            return
        }
        val url = Uri.parse(queryString)
        val msg = url.getQueryParameter("msg")
        val contentUrl = url.getQueryParameter("url")
        val img = url.getQueryParameter("img")
        val desc = url.getQueryParameter("desc")
        Log.i(TAG, "msg - $msg")
        Log.i(TAG, "url - $contentUrl")
        Log.i(TAG, "img - $img")
        Log.i(TAG, "desc - $desc")

        // Parameters go to the dialog as read, without the "" defaults used for mail; a missing
        // url or img is left unset.
        ShareDialog.show(
            activity, ShareLinkContent.Builder()
                .setContentUrl(contentUrl?.let { Uri.parse(it) })
                .setContentTitle(msg)
                .setContentDescription(desc)
                .setImageUrl(img?.let { Uri.parse(it) })
                .build()
        )
    }

    /**
     * 카카오 링크 피드 형 공유
     */
    @JvmStatic
    fun shareKakaoLinkFeedForm(context: Context?, queryString: String) {
        if (context == null) {
            return
        }
        val url = Uri.parse(queryString)
        val type = url.getQueryParameter("type")
        val msg = url.getQueryParameter("msg")
        val contentUrl = url.getQueryParameter("url")
        val img = url.getQueryParameter("img")
        val desc = url.getQueryParameter("desc")

        Log.i(TAG, "type - $type")
        Log.i(TAG, "msg - $msg")
        Log.i(TAG, "url - $contentUrl")
        Log.i(TAG, "img - $img")
        Log.i(TAG, "desc - $desc")

        try {
            val defaultFeed =
                FeedTemplate.newBuilder(ContentObject.newBuilder(msg, img, LinkObject.newBuilder()
                    .setAndroidExecutionParams(
                        "url=" + URLEncoder.encode(
                            contentUrl,
                            StandardCharsets.UTF_8.name()
                        )
                    )
                    .setIosExecutionParams(
                        "url=" + URLEncoder.encode(
                            contentUrl,
                            StandardCharsets.UTF_8.name()
                        )
                    )
                    .build())
                    .setDescrption(context.getString(R.string.sns_kakao_description))
                    .build())
                    .addButton(ButtonObject(
                        context.getString(R.string.sns_kakao_show_web),
                        LinkObject.newBuilder().setMobileWebUrl(contentUrl).build()))
                    .addButton(ButtonObject(
                        context.getString(R.string.sns_kakao_show_app),
                        LinkObject.newBuilder()
                            .setAndroidExecutionParams(
                                "url=" + URLEncoder.encode(
                                    contentUrl,
                                    StandardCharsets.UTF_8.name()
                                )
                            )
                            .setIosExecutionParams(
                                "url=" + URLEncoder.encode(
                                    contentUrl,
                                    StandardCharsets.UTF_8.name()
                                )
                            )
                            .build()
                    )).build()

            // Both callbacks only log, so the user sees no message on success or failure.
            KakaoLinkService.getInstance().sendDefault(context, defaultFeed,
                object : ResponseCallback<KakaoLinkResponse>() {
                    override fun onFailure(errorResult: ErrorResult) {
                        Log.d("Kakao", "Kakao : " + errorResult.errorMessage)
                    }

                    override fun onSuccess(result: KakaoLinkResponse) {
                        Log.d("Kakao", "Kakao : " + result.warningMsg.toString())
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Instead of handing off to another app, the tweet page opens in an in-app WebFragment placed
     * over the current screen.
     */
    @JvmStatic
    fun shareTwitter(activity: AppCompatActivity?, queryString: String) {
        if (activity == null) {
            return
        }
        val url = Uri.parse(queryString)
        val msg = url.getQueryParameter("msg")
        val contentUrl = url.getQueryParameter("url")
        val img = url.getQueryParameter("img")
        val desc = url.getQueryParameter("desc")
        Log.i(TAG, "msg - $msg")
        Log.i(TAG, "url - $contentUrl")
        Log.i(TAG, "img - $img")
        Log.i(TAG, "desc - $desc")

        try {
            val webViewFragment = WebFragment()
            val bundle = Bundle()
            // The target address travels to the fragment inside a serializable RecordWeb, stored
            // under the RecordWeb class name as its key.
            val record = RecordWeb()
            // Only msg reaches the tweet intent (empty when missing); URLEncoder turns spaces into
            // '+', so "a b" becomes "text=a+b".
            val targetUrl = String.format("http://twitter.com/intent/tweet?text=%s", URLEncoder.encode(msg ?: "", "UTF-8"))
            record.linkUrl = targetUrl
            bundle.putSerializable(RecordWeb::class.java.name, record)
            webViewFragment.arguments = bundle
            val fm = activity.supportFragmentManager
            // setCustomAnimations의 함수를 설명하면 아래와 같습니다.
            // 1st arg:엔터 애니메이션 / 2nd arg:퇴거 애니메이션
            // 3rd arg:팝 엔터 애니매이션/ 4th arg:팝 퇴거 애니메이션
            val ft = fm.beginTransaction()
            ft.setCustomAnimations(
                R.animator.slide_in_bottom,
                R.animator.slide_out_top,
                R.animator.slide_in_top,
                R.animator.slide_out_bottom
            )
            // The fragment replaces whatever sits in the activity's root content view. Adding the
            // transaction to the back stack lets Back pop the fragment and bring the earlier
            // screen back, with the pop animations defined above.
            ft.replace(android.R.id.content, webViewFragment)
            ft.addToBackStack(webViewFragment.javaClass.simpleName)
            ft.commit()

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            Toast.makeText(activity.baseContext, activity.getString(R.string.toast_msg_malformed_url), Toast.LENGTH_SHORT).show()
        }
    }

}
