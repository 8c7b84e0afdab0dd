package com.valmefen.library.utility

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import java.util.concurrent.ConcurrentHashMap

/// <summary>
/// 키보드 이벤트 처리 유틸
/// </summary>
class KeyboardUtils : ViewTreeObserver.OnGlobalLayoutListener {

    private var mScreenDensity: Float = 0.0F
    /**
     * Starts as null, so the first layout pass always reports the current state.
     */
    private var prevValue: Boolean? = null    //현재 키보드 상태
    private var mCallback: SoftKeyboardToggleListener? = null
    private var mRootView: View? = null

    /**
     * 알림 콜백
     */
    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    constructor()

    constructor(act: Activity, listener: SoftKeyboardToggleListener?) {
        mCallback = listener

        // 키보드 이벤트 옵져버 추가
        val contentArea =
            act.findViewById<View>(android.R.id.content) as ViewGroup

        // The first child of android.R.id.content is the activity's own layout, and its layout
        // passes follow window resizes caused by the keyboard.
        mRootView = contentArea.getChildAt(0)
        mRootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        // android 기기 밀도
        val resources = act.resources
        mScreenDensity = resources.displayMetrics.density
    }

    /**
     * 키보드 변화 이벤트 실행
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     */
    override fun onGlobalLayout() {
        // With no root view there is nothing to measure, so the instance detaches itself.
        if (mRootView?.context == null) {
            removeListener()
            return
        }

        var screenHeight = DeviceUtil.getDeviceHeight(mRootView?.context)
        val r = Rect()
        mRootView?.getWindowVisibleDisplayFrame(r)
        // 루트 뷰가 있으면 루트 뷰 높이를 기준으로 사용
        screenHeight = mRootView?.rootView?.height ?: screenHeight

        // Pixels are divided by density so the threshold is in dp; for example, a root height of
        // 2400 px, a visible frame of 1300 px and a density of 3 give about 367 dp, which is above
        // 200, so the keyboard counts as visible.
        val heightDifference =
            (screenHeight - (r.bottom - r.top)) / mScreenDensity
        val isVisible = heightDifference > MIN_KEYBOAD_HEIGHT

        // Notifies only when the state changes, so repeated layout passes with the same state stay
        // silent.
        if (mCallback != null && (prevValue == null || isVisible != prevValue)) {
            prevValue = isVisible

            mCallback?.onToggleSoftKeyboard(isVisible)
        }
    }

    /**
     * 키보드 event  listener  remove
     */
    private fun removeListener() {
        // Clearing the callback first stops notifications even if a layout pass is already queued.
        mCallback = null
        if (mRootView != null) {
            val obs = mRootView?.viewTreeObserver
            obs?.removeOnGlobalLayoutListener(this)
        }
    }

    companion object {
        private const val INTER_LIB_UTILITY_PREF = "interlib_pref"
        private const val INTER_LIB_KEYBOARD_HEIGHT = "KeyboardHegiht"
        private const val MIN_KEYBOAD_HEIGHT = 200
        private val sListenerMap =
            ConcurrentHashMap<SoftKeyboardToggleListener?, KeyboardUtils>()

        /**
         * Exposes some soft keyboard functions for convenience
         */

        /**
         * Force closes the soft keyboard on the given View
         * @param activeView View
         */
        @JvmStatic
        fun forceCloseKeyboard(activeView: View) {
            val inputManager =
                activeView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(activeView.windowToken, 0)
        }

        /**
         * 키보드 높이 반환.
         * @param act Context activity context
         */
        @JvmStatic
        fun getKeyboardHeight(act: Activity?): Int {
            return getKeyboardHeight(act, act?.window?.decorView, false)
        }

        /**
         * 키보드 높이 반환.
         * @param act Context activity context
         */
        @JvmStatic
        fun getKeyboardHeight(act: Activity?, isNewCalculate: Boolean): Int {
            return getKeyboardHeight(act, act?.window?.decorView, isNewCalculate)
        }

        /**
         * 키보드 높이 반환.
         * @param context Context activity context
         */
        @JvmStatic
        fun getKeyboardHeight(context: Context?, view: View?, isNewCalculate: Boolean): Int {
            var isKeyboardHidden = false

            // -----------------------------------------------
            // 0) 키보드 높이 값이 변경이 되었을 경우 예외처리용도
            // -----------------------------------------------
            val mPref: SharedPreferences? =
                context?.getSharedPreferences(INTER_LIB_UTILITY_PREF, Context.MODE_PRIVATE)
            val prevKeyboardHeight = mPref?.getInt(INTER_LIB_KEYBOARD_HEIGHT, 0) ?: 0
            // A stored height is reused unless a new calculation is requested; a value of 0 means
            // nothing has been stored yet.
            if (prevKeyboardHeight > 0 && !isNewCalculate)
                return prevKeyboardHeight

            val r = Rect()
            view?.getWindowVisibleDisplayFrame(r)

            val screenHeight = DeviceUtil.getDeviceHeight(context)

            // -----------------------------------------------
            // 1) 스테이터스 바 사이즈 구하기
            // -----------------------------------------------
            val statusBarSize = DeviceUtil.getStatusBarHeight(context)

            // -----------------------------------------------
            // 2) 비율도 스크린 사이즈 구하기
            // -----------------------------------------------
            // The keyboard is hidden when the visible frame, with the status bar it may leave
            // out, fills the screen.
            isKeyboardHidden = screenHeight <= r.bottom - r.top + statusBarSize

            // -----------------------------------------------
            // 3) 네비게이션 바 사이즈 구하기
            // -----------------------------------------------
            var navigationBarSize = DeviceUtil.getNavigationBarHeight(context)
            val realRealHeight = screenHeight - statusBarSize - navigationBarSize

            var keypadHeight = 0
            // When the keyboard is showing, the height is measured: for example, 2400 minus a
            // status bar of 80 and a navigation bar of 120 leaves 2200, and a visible frame of
            // 1300 gives 900.
            if (!isKeyboardHidden)
                keypadHeight = realRealHeight - (r.bottom - r.top)
            else
                keypadHeight = (realRealHeight * 0.4).toInt()
            // A measured height is always stored, but an estimate is stored only when it differs
            // from the stored value.
            if (!isKeyboardHidden || (prevKeyboardHeight != keypadHeight))
                setKeyboardHeight(context, keypadHeight)

            return keypadHeight
        }

        /**
         * 키보드 높이를 설정
         * @param context context
         * @param height 키보드 높이
         */
        @JvmStatic
        fun setKeyboardHeight(context: Context?, height: Int) {
            val mPref: SharedPreferences? =
                context?.getSharedPreferences(INTER_LIB_UTILITY_PREF, Context.MODE_PRIVATE)
            mPref?.edit()?.putInt(INTER_LIB_KEYBOARD_HEIGHT, height)?.apply()
        }

        /**
         * 키보드 보이기/감추기
         * @param context Context activity context
         */
        @JvmStatic
        fun toggleKeyboardVisibility(context: Context?) {
            val inputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        /**
         * Sets the visibility listener for keyboard events.
         * 키보드 상태 변경에 대한 리스너 등록 및 해제
         *
         * @param act activity context
         * @param listener 리스너 객체
         */
        @JvmStatic
        fun addKeyboardToggleListener(act: Activity, listener: SoftKeyboardToggleListener?) {
            // Removing first detaches any earlier instance for this listener, so it is never
            // observed twice.
            removeKeyboardToggleListener(listener)
            sListenerMap[listener] = KeyboardUtils(act, listener)
        }

        /**
         * 등록된 리스너 해제
         *
         * @param listener 리스너 객체
         */
        @JvmStatic
        fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener?) {
            if (sListenerMap.containsKey(listener)) {
                val li = sListenerMap[listener]
                li?.removeListener()
                sListenerMap.remove(listener)
            }
        }

        /**
         * 등록된 리스너 전체 해제
         *
         */
        @JvmStatic
        fun removeAllKeyboardToggleListeners() {
            for ((_, value) in sListenerMap) value?.removeListener()
            sListenerMap.clear()
        }
    }
}
