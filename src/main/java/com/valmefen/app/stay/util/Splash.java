/*
 * Shows a splash image described by stored JSON over an activity's layout, optionally sliding it
 * sideways, and reports through SplashCallBack when it ends. onStart stores the callback, then
 * initLayout finds the views, initVariable reads the screen size, and showSplash parses the JSON
 * and either ends at once or passes an image path to loadImage. loadImage fetches the image with
 * Glide, shows it in the chosen view, waits 300 ms and animates it for 1500 ms. Missing data, a
 * parse error, a skipped device model, a load failure and the animation's end or cancel all finish
 * through close, which calls onStop.
 */
package com.valmefen.app.stay.util;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.consts.SplashConst;
import com.valmefen.app.stay.widget.SplashHorizontalScrollView;

import java.util.Map;

import org.json.JSONObject;

public class Splash {

    private static final String LOG_TAG = "Splash";

    /**
     * Static, so each new Splash replaces the activity seen by every instance.
     */
    private static AppCompatActivity activity;

    /**
     * Must be set before close can run; onStart assigns it before anything else.
     */
    private SplashCallBack splashCallBack; //콜백 함수

    /**
     * Filled by initVariable before showSplash reads them: screenInch picks the image key and
     * screenWidth sets the slide distance.
     */
    private int screenWidth =0 ;
    private double screenInch =0;

    private ImageView defaultSplash;
    private ImageView normalSplash;
    private ImageView animationSplash;
    private SplashHorizontalScrollView animationScroll;

    /**
     * Set in showSplash; when true, the image loads without animation and both splash views are
     * hidden once it arrives.
     */
    private boolean isMultiWindow = false;

    //JSON image 를 받아옴 (GLIDE 이용)
    private void loadImage(String imagePath, boolean animation){
        // Index 2 of the stack trace is the frame that called loadImage, so this logs the caller's
        // method name.
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        ImageView view;
        // Animated images go into animationSplash, which sits inside the horizontal scroll view;
        // otherwise normalSplash receives the image.
        if(animation){ //애니매이션 사용시
            view = animationSplash;
        }else{
            if(isMultiWindow){
                view = normalSplash;
            }else{
                view = normalSplash;
            }
        }

        // submit() starts the request without a view target, so Glide does not place the image
        // itself and onResourceReady sets it by hand.
        Glide.with(view)
                .load(imagePath)
                .apply(new RequestOptions().centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + e.getMessage());
                        // A failed load ends the splash at once; returning false leaves Glide's
                        // own failure handling in place.
                        close();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
                        // submit() calls this listener on a Glide worker thread, so the view work is
                        // posted to the main thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                        try {
                            view.setImageDrawable(resource);

                            // Animated: the scroll view is shown and normalSplash hidden;
                            // multi-window: both are hidden; otherwise only normalSplash is shown.
                            if(animation){ //애니매이션 유무
                                normalSplash.setVisibility(View.GONE);
                                animationScroll.setVisibility(View.VISIBLE);
                            }else{
                                if(isMultiWindow){
                                    normalSplash.setVisibility(View.GONE);
                                    animationScroll.setVisibility(View.GONE);
                                }else{
                                    normalSplash.setVisibility(View.VISIBLE);
                                    animationScroll.setVisibility(View.GONE);
                                }
                            }
                            // Waits 300 ms before animating; this Handler binds to the main looper
                            // because this code runs inside the view.post Runnable.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int moveX = 0;
                                        if(animation){
                                            // Uses the width measured in initLayout or a later
                                            // layout pass; for example, a 3000 px image on a 1080
                                            // px screen gives moveX = -1920, sliding left until
                                            // the image's right edge meets the screen's right
                                            // edge. A zero width leaves moveX at 0.
                                            int imageWidth = animationSplash.getMeasuredWidth();
                                            if(imageWidth != 0){
                                                moveX = screenWidth - imageWidth;
                                            }
                                        }

                                        // For a non-animated image moveX stays 0, so the animation
                                        // only acts as a 1500 ms timer before close.
                                        view.animate()
                                                .translationX(moveX)
                                                .setInterpolator(new DecelerateInterpolator())
                                                .setDuration(1500)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        close();
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        close();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }
                                                }).start();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        close();
                                    }
                                }
                            }, 300);

                        } catch (Exception e) {
                            e.printStackTrace();
                            close();
                        }
                            }
                        });

                        // Returning false lets Glide finish the request normally.
                        return false;
                    }
                }).submit();
    }

    private void close(){
        splashCallBack.onStop();
    }

    /**
     * Expects the keys UseAndAnimation, a string parsed as a boolean where anything other than
     * "true" means false, plus ANDXXXHDPI and ANDTablet; a missing key throws and ends through
     * close.
     */
    private void showSplash(){
        String jsonStr = SplashConst.getSplashData(activity);
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + jsonStr);
        if(jsonStr != null && !jsonStr.isEmpty()){
            try {
                JSONObject splashData = new JSONObject(jsonStr);
                boolean animation = Boolean.parseBoolean(splashData.getString("UseAndAnimation"));
                String imagePath = "";

                //7인치 미만: ANDXXXHDPI, 7인치 이상: ANDTablet
                if(screenInch<7){
                    imagePath = splashData.getString("ANDXXXHDPI");
                }else if(screenInch>=7){
                    imagePath = splashData.getString("ANDTablet");
                }

                isMultiWindow = Utils.isInMultiWindowMode(activity); //멀티윈도우일경우 에니메이션 사용 안함
                if(isMultiWindow){
                    animation = false;
                }

                String model = Build.MODEL;

                //갤럭시 탭 및 폴드: default image 사용
                if(model.contains("SM-T") || model.contains("SM-F90")){ //갤럭시 탭 및 폴드
                    close();
                }else{
                    loadImage(imagePath, animation);
                }

            } catch (Exception e) {
                e.printStackTrace();
                close();
            }
        }else{
            close();
        }
    }

    private void initLayout(){
        if(activity != null){
            defaultSplash = activity.findViewById(R.id.default_splash);
            normalSplash = activity.findViewById(R.id.normal_splash);
            animationSplash = activity.findViewById(R.id.animation_splash);
            animationScroll = activity.findViewById(R.id.animation_scroll);
            // Measured with unspecified specs so getMeasuredWidth gives the view's natural width
            // before layout; loadImage uses it to work out the slide distance.
            animationSplash.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }else{
            close();
        }
    }

    private void initVariable(){
        // The casts require getScreenSize to return a Double under screenInch and an Integer under
        // width; a missing key or another type throws here.
        Map<String, Object> map = Utils.getScreenSize(activity);
        screenInch = (double)map.get("screenInch");
        screenWidth = (int)map.get("width");
    }

    public interface SplashCallBack {
        void onStop();
    }

    /**
     * Views and screen size must be ready before showSplash runs, and showSplash may call close,
     * which needs the callback already stored.
     */
    public void onStart(SplashCallBack splashCallBack){
        this.splashCallBack = splashCallBack;
        initLayout();
        initVariable();
        showSplash();
    }

    /**
     * Only stores the activity; nothing happens until onStart.
     */
    public Splash(AppCompatActivity activity) {
        this.activity = activity;
    }
}
