/*
 * Hosts a subclass's data-bound content inside a shared popup frame. onCreate sets window flags
 * before super.onCreate, inflates the binding from contentLayoutId, sets the base overlay layout
 * and places the binding root in popupBody below a BasePopUpHeaderView header. The
 * KEY_NO_ANIMATION extra is read in onCreate and reused in finish, so entry and exit transitions
 * match. When the constructor flag allows it, brightness goes to full in onResume and is restored
 * in onPause. After layout, a one-shot listener reports header and body heights, and the header
 * and background setters look up views in the base layout, so they need setContentView in onCreate
 * to have run.
 */
package com.valmefen.library.widget.overlaystatus

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.valmefen.library.extension.setVisible
import com.valmefen.library.widget.R
import com.valmefen.library.widget.header.BasePopUpHeaderView

/**
 * 팝업 형태로 보여지는 자식 클래스를 위한 베이스 액티비티
 * @param contentLayoutId 중앙 컨텐츠 영역에 보여질 레이아웃 아이디
 */
abstract class OverlayStatusActivity<T: ViewDataBinding>(@LayoutRes private val contentLayoutId: Int, private val isSecure: Boolean = false, private val isControlScreenBrightness: Boolean = false, private var isHideBackgroundGradient: Boolean? = false): AppCompatActivity() {
    companion object {
        /**
         * Intent boolean extra; when true, both opening and closing use the none animation instead
         * of sliding up and down.
         */
        const val KEY_NO_ANIMATION = "KEY_NO_ANIMATION"
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: T

    /**
     * Saved in onResume and restored in onPause; it starts as BRIGHTNESS_OVERRIDE_NONE.
     */
    private var originScreenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

    /**
     * Copied from the intent in onCreate so that finish can pick the matching exit transition.
     */
    private var noAnimation = false

    //region override func - Activity created and destroyed
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the window flags, including FLAG_SECURE when isSecure is
        // true, are set before any content view exists.
        setTranslucentStatus()
        super.onCreate(savedInstanceState)

        // Inflated with no parent and not attached; the root is added to popupBody by hand once
        // setContentView has created that container.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(this), contentLayoutId,
            null,
            false
        )

        val contentView = binding.root
        // Requests portrait; the override below drops the request on API 26, and any exception
        // here is swallowed.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        noAnimation = intent.getBooleanExtra(KEY_NO_ANIMATION, false)
        if (noAnimation) {
            overridePendingTransition(com.valmefen.library.widget.R.anim.interlib_slide_inout_none, com.valmefen.library.widget.R.anim.interlib_slide_inout_none)
        } else {
            overridePendingTransition(com.valmefen.library.widget.R.anim.interlib_slide_in_up, com.valmefen.library.widget.R.anim.interlib_slide_inout_none)
        }
        setContentView(R.layout.interlib_activity_base_overlay_status)
        // Must follow setContentView because it looks up clPopup in this layout; the constructor
        // flag chooses the transparent or the default background.
        setBackgroundGradientVisibility(isHideBackgroundGradient)

        window.setBackgroundDrawableResource(R.drawable.interlib_overlay_status_activity_window_bg)

        // The root has no parent at inflation, so it got no usable layout params and is sized to
        // fill here.
        contentView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        // popupBody is cleared first so that only the subclass content sits in it.
        findViewById<LinearLayout>(R.id.popupBody).removeAllViews()
        findViewById<LinearLayout>(R.id.popupBody).addView(contentView)

        getGlobalLayout()

        // The close button only calls onClickCloseButton, which is empty here; the activity does
        // not finish unless a subclass does so.
        findViewById<BasePopUpHeaderView>(R.id.popupHeader).setOnClickPopUpHeaderCloseButtonListener {
            onClickCloseButton()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // The exit transition is set right after super.finish. With noAnimation set, both
        // directions use none; otherwise the popup slides down.
        if (noAnimation) {
            overridePendingTransition(com.valmefen.library.widget.R.anim.interlib_slide_inout_none, com.valmefen.library.widget.R.anim.interlib_slide_inout_none)
        } else {
            overridePendingTransition(com.valmefen.library.widget.R.anim.interlib_slide_inout_none, com.valmefen.library.widget.R.anim.interlib_slide_out_down)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
    //endregion

    //region override func - Activity life cycle
    override fun onResume() {
        super.onResume()
        // Brightness is raised each time the activity comes to the front and put back in onPause.
        setScreenBrightness()
    }

    override fun onPause() {
        resetScreenBrightness()
        super.onPause()
    }
    //endregion

    //region private func

    /**
     * 화면 밝기를 최대값으로 설정한다.
     * 원래값은 originScreenBrightness에 백업한다.
     */
    private fun setScreenBrightness() {
        // The current value is saved even when isControlScreenBrightness is false; only the write
        // is gated. Example: a window at -1 saves -1, is set to 1f, and returns to -1 on pause.
        originScreenBrightness = window.attributes?.screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

        setScreenBrightness(1f)
    }

    /**
     * 원래 화면 밝기로 설정한다.
     */
    private fun resetScreenBrightness() {
        setScreenBrightness(originScreenBrightness)
    }

    private fun setScreenBrightness(screenBrightness: Float) {
        // With brightness control off, both the raise and the restore do nothing.
        if (isControlScreenBrightness.not()) {
            return
        }

        window.attributes?.let {
            it.screenBrightness = screenBrightness
        }
        // The attributes are assigned back because changing the returned LayoutParams alone does
        // not update the window.
        window.attributes = window.attributes
    }

    private fun setTranslucentStatus() {

        // The version checks stack, so on API 23 and up all three blocks run: fullscreen layout,
        // transparent status bar color and the light status bar flag.
        if (isSecure) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        //스테이터스바의 아이콘 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWindowFlag()
            this.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag()
            this.window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORs the light status bar flag into the layout flags set above so that they are kept.
            this.window.decorView.systemUiVisibility = this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            setWindowFlag()
            this.window.statusBarColor = Color.TRANSPARENT
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setWindowFlag() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        val winParams = window.attributes
        // Clears only FLAG_TRANSLUCENT_STATUS and leaves the other flags, so the repeated calls
        // have the same effect as one.
        winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        window.attributes = winParams
    }

    /**
     * PopupBody View Global Layout이 모두 그려진 후 호출
     */
    private var onGlobalLayoutListener:OnGlobalLayoutListener? = null
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnGlobalLayoutListener(listener:OnGlobalLayoutListener) {
        onGlobalLayoutListener = listener
    }
    /**
     * Each call registers a listener on popupBody that fires on the next layout pass, reports the
     * measured heights of popupHeader and popupBody and then removes itself, giving one report per
     * call. If no listener is set when that pass runs, the report is lost.
     */
    private fun getGlobalLayout() {
        findViewById<LinearLayout>(R.id.popupBody)?.let {
            val vto = it.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    onGlobalLayoutListener?.onGlobalLayout(findViewById<BasePopUpHeaderView>(R.id.popupHeader)?.measuredHeight, findViewById<LinearLayout>(R.id.popupBody)?.measuredHeight)
                    findViewById<LinearLayout>(R.id.popupBody)?.let {
                        it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }

            })
        }
    }
    interface OnGlobalLayoutListener {
        /**
         * Heights are in pixels, or null when the view is not found.
         */
        fun onGlobalLayout(popupHeaderHeight:Int?, popupBodyHeight:Int?)
    }
    //endregion

    //region protected func
    protected fun setPopHeaderTitle(title: String) {
        // An empty title hides the whole header view, and a non-empty title shows it.
        findViewById<BasePopUpHeaderView>(R.id.popupHeader).setVisible(title.isNotEmpty())
        findViewById<BasePopUpHeaderView>(R.id.popupHeader).setPopHeaderTitle(title)
    }

    protected fun setPopHeaderTitle(@StringRes title: Int) {
        setPopHeaderTitle(getString(title))
    }

    protected fun setPopHeaderDescription(description: String) {
        findViewById<BasePopUpHeaderView>(R.id.popupHeader).setPopHeaderDescription(description)
    }

    protected fun setPopHeaderDescription(@StringRes description: Int) {
        setPopHeaderDescription(getString(description))
    }

    protected fun setPopHeaderVerticalPadding(topPadding:Int? = null, bottomPadding:Int? = null) {
        findViewById<BasePopUpHeaderView>(R.id.popupHeader).setPopHeaderVerticalPadding(topPadding, bottomPadding)
    }

    protected fun addCustomHeader(customHeader: View? = null) {
        // A null view changes nothing. Otherwise the stock header is hidden, and every child of
        // llPopupHeader except one with the popupHeader id is replaced by the custom view.
        customHeader?.let {
            findViewById<BasePopUpHeaderView>(R.id.popupHeader).setVisible(false)

            try{
                if (findViewById<LinearLayout>(R.id.llPopupHeader)?.childCount!! > 0) {
                    // Walks down so that removing by index does not shift children still to visit;
                    // the first index equals childCount, returns null and is skipped. Example:
                    // children popupHeader and A give i=2 null, i=1 A removed, i=0 kept.
                    for (i in findViewById<LinearLayout>(R.id.llPopupHeader)?.childCount!! downTo 0) {
                        val child = findViewById<LinearLayout>(R.id.llPopupHeader).getChildAt(i)
                        if (child != null && child.id != R.id.popupHeader) {
                            findViewById<LinearLayout>(R.id.llPopupHeader).removeViewAt(i)
                        }
                    }
                }
            }catch(e:Exception) {
                // A failure is printed and the custom header is still added below.
                e.printStackTrace()
            }


            findViewById<LinearLayout>(R.id.llPopupHeader).addView(it)
            // Registers the layout listener again so the new header height is reported.
            getGlobalLayout()
        }
    }

    open fun onClickCloseButton() {

    }
    //endregion

    //region Optional func

    /**
     * @param isHide 배경 drawable을 숨길지 여부 (기본값 false)<br/>
     *     true 이면 기본 배경 대신 투명 배경을 사용한다.
     */
    fun setBackgroundGradientVisibility(isHide:Boolean? = false) {
        // Only true selects the transparent drawable; false and null both give the default
        // background.
        isHideBackgroundGradient = isHide
        findViewById<ConstraintLayout>(R.id.clPopup)?.setBackgroundResource(if (isHideBackgroundGradient == true) R.drawable.interlib_transparent_white else R.drawable.interlib_status_overlay_activity_bg)
    }

    /**
     * 딤드영역의 배경 커스텀 이미지 추가함
     */
    fun setBackgroundGradientDrawable(@DrawableRes backgroundResId:Int) {
        // Resets the flag so that it matches the custom background now shown.
        isHideBackgroundGradient = false
        findViewById<ConstraintLayout>(R.id.clPopup)?.setBackgroundResource(backgroundResId)
    }

    /**
     * Android O(API 26)에서는 화면 방향 고정 요청을 무시한다.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26, every orientation request, including the portrait lock in onCreate, is
        // dropped; other levels pass it on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

        } else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }
    //endregion

}
