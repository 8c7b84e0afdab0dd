/*
 * Builds and positions the content of a dialog whose look is chosen by a type string. setLayout
 * inflates a layout for that type, or the caller's own layout, caches the description, custom-view
 * and button views from it, and sizes the window. The other setters then work on those cached
 * views or on views looked up in the dialog. AlertParam holds the caller's settings, and its apply
 * method drives the controller in a fixed order: layout first, then texts, custom view and
 * buttons, and finally the bottom body, action sheet, spinner or info bubble when their inputs are
 * set. Anchored popups are placed in one-shot global layout listeners, so positions come from
 * measured sizes on the first layout pass after the call.
 */
package com.valmefen.library.widget.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.valmefen.library.extension.setVisible
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.InterparkFont
import com.valmefen.library.widget.R
import com.valmefen.library.widget.header.BasePopUpHeaderView
import com.valmefen.library.widget.scrollview.MaxHeightScrollView
import com.valmefen.library.widget.shadow.ShadowConstraintLayout
import com.valmefen.library.widget.util.Util

import kotlin.math.abs

/**
 * Wraps one dialog and its window. alertType selects both the layout inflated in setLayout and the
 * window size and gravity in setWindowAttributes. Methods that read the cached view fields expect
 * setLayout to have run already, which AlertParam.apply arranges.
 */
class InterparkAlertController(
    private val context: Context,
    private val dialog: AppCompatDialog,
    private var window: Window?,
    private val alertType: String
) {
    /**
     * Holds the two description texts, and setDescriptionView hides it when neither is visible.
     * Like the view fields below, it is filled by setLayout and stays null before that or when the
     * layout has no matching id.
     */
    private var llContent // 알림창 컨텐츠
            : ConstraintLayout? = null
    /**
     * Holds the caller's custom view; setCustomView replaces its children.
     */
    private var llCustomView // 커스텀뷰
            : LinearLayout? = null
    private var tvRegularDescription // 본문 TextView
            : TextView? = null
    private var tvBoldDescription // 강조 문구 TextView
            : TextView? = null
    /**
     * Shown or hidden by setPositiveButton and setNegativeButton, and hidden by setNeutralButton
     * when a neutral button is shown. Its final state therefore depends on which of them runs
     * last.
     */
    private var twoButtonContainer // 2버튼 컨테이너
            : LinearLayout? = null
    /**
     * Button views returned by getButton and wired by the three button setters.
     */
    private var negativeButton: TextView? = null
    private var positiveButton: TextView? = null
    private var neutralButton: TextView? = null

    /**
     * 팝업창 속성 세팅하는 부분으로 팝업타입에 따라 가운데 뜨는타입과 아래에서 위로 뜨는 타입을 구분한다.
     */
    private fun setWindowAttributes() {
        // Both CENTER types wrap their content in the middle of the screen. The full-screen types
        // (TRANSPARENT, ACTION_SHEET and both spinners) fill the window so their content can be
        // placed at anchor coordinates. Any other type, including BOTTOM and BOTTOM_TRANSPARENT,
        // becomes a full-width sheet at the bottom.
        when (alertType) {
            "CENTER" -> {
                window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window?.setGravity(Gravity.CENTER)
            }
            "CENTER_TRANSPARENT" -> {
                window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window?.setGravity(Gravity.CENTER)
            }
            "TRANSPARENT", "ACTION_SHEET", "SPINNER_RADIUS_6", "SPINNER_RADIUS_10" -> {
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                window?.setGravity(Gravity.CENTER)
            }
            else -> {
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window?.setGravity(Gravity.BOTTOM)
                // Keeps the keyboard closed on open and resizes the window when the keyboard
                // appears, so the bottom sheet moves up instead of being covered.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    /**
     * The same dialog given to the constructor.
     */
    val alert: Dialog
        get() = dialog

    /**
     * 버튼 type에 따라 버튼을 return
     *
     * @param buttonType 버튼 type
     * @return 버튼
     */
    fun getButton(buttonType: Int): TextView? {
        // Only the three Dialog button constants match. Any other value gives null, as does a
        // button missing from the inflated layout.
        when (buttonType) {
            Dialog.BUTTON_POSITIVE -> return positiveButton
            Dialog.BUTTON_NEGATIVE -> return negativeButton
            Dialog.BUTTON_NEUTRAL -> return neutralButton
        }
        return null
    }

    /**
     * 본문내용이 2개 일때 bold 내용이 위로 올라올 수 있도록 layout 이동
     *
     * @param isBoldDescriptionTop 강조문구 top 여부
     */
    fun orderDescriptionView(isBoldDescriptionTop: Boolean) {
        // The first block moves the regular text under the bold text, and the second pins the bold
        // text to the top above the regular text.
        if (isBoldDescriptionTop) {
            // Nothing moves when the layout has no description container. When
            // isBoldDescriptionTop is false, the inflated order is left as it is.
            if (llContent == null) return
            //본문 TextView의 layoutParams
            val regularLayoutParams = tvRegularDescription?.layoutParams as? ConstraintLayout.LayoutParams
            regularLayoutParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
            // Chains the regular text under the bold text's id; without a bold view, the top
            // constraint is cleared instead.
            regularLayoutParams?.topToBottom = if (tvBoldDescription != null) tvBoldDescription!!.id else ConstraintLayout.LayoutParams.UNSET
            regularLayoutParams?.bottomToBottom = ConstraintLayout.LayoutParams.BOTTOM
            // Changing the params object in place does not relayout the view, so a layout pass is
            // requested explicitly.
            tvRegularDescription?.requestLayout()

            //강조 TextView의 layoutParams
            val boldLayoutParams = tvBoldDescription?.layoutParams as? ConstraintLayout.LayoutParams
            boldLayoutParams?.topToTop = ConstraintLayout.LayoutParams.TOP
            boldLayoutParams?.topToBottom = ConstraintLayout.LayoutParams.UNSET
            // Ties the bold text's bottom to the regular text's top, so the two form a vertical
            // pair in that order.
            boldLayoutParams?.bottomToTop = if (tvRegularDescription != null) tvRegularDescription!!.id else ConstraintLayout.LayoutParams.UNSET
            tvBoldDescription?.requestLayout()
        }
    }

    /**
     * 액션시트 layout 설정
     *
     * @param anchorView               기준뷰
     * @param width                    팝업의 너비
     * @param actionList               액션시트 항목 list
     * @param actionMenuGravity        액션시트 항목 텍스트 정렬
     * @param actionSheetItemTextSize  액션시트 항목의 글자 사이즈
     * @param defaultSelectedActionSheetItem 액션시트 항목의 default 선택항목 값
     * @param isShowActionSheetArrowIcon 액션시트 화살표버튼 visible 여부
     * @param topMargin 액션시트 상단 여백
     * @param rightMargin 액션시트 오른쪽 여백
     * @param excludeBottomHeight 액션시트 아래쪽 제외영역 높이
     * @param listener                 액션시트 항목 클릭 리스너
     */
    fun setActionSheetLayout(
        anchorView: View?,
        width: Int,
        actionList: List<String>,
        actionMenuGravity: Int = Gravity.CENTER,
        actionSheetItemTextSize: Int = 15,
        defaultSelectedActionSheetItem: String? = "",
        isShowActionSheetArrowIcon: Boolean? = null,
        topMargin: Int?,
        rightMargin: Int?,
        excludeBottomHeight: Int?,
        listener: InterparkActionSheetClickListener?
    ) {
        // Fixed spacings converted once from dp and reused below for width, padding and placement.
        val margin5dp = DeviceUtil.dpToPx(context, 5)
        val margin10dp = DeviceUtil.dpToPx(context, 10)
        val padding15dp = DeviceUtil.dpToPx(context, 15)
        val margin20dp = DeviceUtil.dpToPx(context, 20)
        val clPopupParent = dialog.findViewById<ConstraintLayout>(R.id.clPopupParent)
        val sclSheet = dialog.findViewById<ShadowConstraintLayout>(R.id.sclSheet)
        val clSheet = dialog.findViewById<ConstraintLayout>(R.id.clSheet)
        val llSheet = dialog.findViewById<LinearLayout>(R.id.llSheet)
        val ivArrowUp = dialog.findViewById<ImageView>(R.id.ivArrowUp)
        // 가장 긴 항목 이름을 기준으로 너비 계산
        var actionMenuLengthTarget = ""
        // Picks the item with the most characters, keeping the first one on ties. An empty list
        // leaves an empty string.
        for (actionName in actionList) {
            if (actionMenuLengthTarget.length < actionName.length) {
                actionMenuLengthTarget = actionName
            }
        }
        val actionMenuWidth = Util.getTextWidth(context, actionMenuLengthTarget, actionSheetItemTextSize).toInt()
        var contentContainerWidth = 0
        // A positive width is taken as dp. Otherwise the longest item's text width, cut to whole
        // pixels, gets 15dp on each side. For example, text 120px wide with dpToPx(15) equal to 45
        // gives 120 + 90 = 210px.
        contentContainerWidth =
            if (width > 0) DeviceUtil.dpToPx(context, width) else actionMenuWidth + padding15dp * 2 // 좌우 padding 값
        // The arrow icon adds 20dp plus 5dp; at three pixels per dp, the 210 of the example
        // becomes 285.
        if (isShowActionSheetArrowIcon != null && isShowActionSheetArrowIcon) {
            contentContainerWidth += margin20dp
            contentContainerWidth += margin5dp
            setVisible(ivArrowUp, true)
        }
        // Copied into a val so the posted runnables and the layout listener capture the final
        // width.
        val finalContentContainerWidth = contentContainerWidth
        if (clSheet != null) {
            clSheet.layoutParams.width = finalContentContainerWidth
            clSheet.setPadding(padding15dp, 0, padding15dp, 0)
        }
        // A single item gets 5dp at top and bottom, while longer lists get 10dp at the bottom.
        llSheet?.setPadding(0, margin5dp, 0, if (actionList.size == 1) margin5dp else margin10dp) //액션시트의 상하 padding 값
        // Clearing first lets a repeated call rebuild the items rather than append to them.
        llSheet?.removeAllViews()
        val inflater = LayoutInflater.from(context)
        actionList.forEachIndexed { index, action ->
            val isDefaultItem = action == defaultSelectedActionSheetItem
            val item = inflater.inflate(R.layout.interlib_alret_action_sheet_item, null, false)
            val tvAction = item.findViewById<TextView>(R.id.tvAction)
            tvAction.text = action
            tvAction.gravity = actionMenuGravity
            tvAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionSheetItemTextSize.toFloat())
            tvAction.typeface = if (isDefaultItem) InterparkFont.getBold(context) else InterparkFont.getRegular(context)
            // The listener receives the dialog, clicked view, index and text. The sheet is not
            // dismissed here, so closing it is up to the listener.
            tvAction.setOnClickListener { v -> if (listener != null) listener.onClick(dialog, v, index, action) }
            llSheet?.addView(item)
            // Runs after the item is laid out, so the line count is known (0 when there is no
            // layout yet). Each wrapping item sets the sheet to the final width plus 5dp, always
            // from the same base, so several wrapping items do not add up.
            tvAction.post {
                val lineCount = tvAction.layout?.lineCount ?: 0
                if (lineCount > 1) {
                    val layoutParams = clSheet?.layoutParams
                    layoutParams?.width = finalContentContainerWidth + margin5dp
                    clSheet?.layoutParams = layoutParams
                }
            }
        }
        if (clPopupParent != null) {
            // Placement waits for a global layout pass so the sheet's measured height is known.
            // The listener then removes itself, so it runs once.
            clPopupParent.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    var statusbarHeight = DeviceUtil.getStatusBarHeight(context).toFloat()
                    // A status bar height below one pixel is replaced with 25dp.
                    if (statusbarHeight < 1) statusbarHeight = DeviceUtil.dpToPx(context, 25)
                        .toFloat() // 간혹 status bar 높이가 0으로 나올 때
                    val yGap = DeviceUtil.dpToPx(context, 10).toFloat() // 팝업과 actionMenu의 y 간격
                    val xGap = DeviceUtil.dpToPx(context, 15).toFloat() // 팝업과 actionMenu의 x 간격
                    //actionMenuAnchorView와 ActionSheet 간의 여백 topMargin값 추가
                    val topMarginExtra = if (topMargin != null) {
                        if (topMargin > 0) DeviceUtil.dpToPx(context, topMargin).toFloat() else DeviceUtil.dpToPx(
                            context,
                            abs(topMargin)
                        ) * -1f
                    } else {
                        0f
                    }
                    //actionMenuAnchorView와 ActionSheet 간의 여백 rightMargin값 추가
                    val rightMarginExtra = if (rightMargin != null) {
                        if (rightMargin > 0) DeviceUtil.dpToPx(context, rightMargin).toFloat() else DeviceUtil.dpToPx(
                            context,
                            abs(rightMargin)
                        ) * -1f
                    } else {
                        0f
                    }
                    val deviceSize = Rect()
                    anchorView?.rootView?.getGlobalVisibleRect(deviceSize)
                    val anchorRect = Rect()
                    anchorView?.getGlobalVisibleRect(anchorRect)
                    //액션시트 아래쪽 제외 영역 높이 excludeBelowHeight 추가
                    val excludeBelowHeight =
                        if (excludeBottomHeight != null) DeviceUtil.dpToPx(context, excludeBottomHeight) else 0
                    // The sheet's top starts at the anchor's bottom, raised by the status bar
                    // height and a 10dp gap, then shifted by the top margin.
                    var y: Float = anchorRect.bottom - statusbarHeight - yGap + topMarginExtra
                    // The lowest top that still fits the whole sheet plus the excluded bottom area
                    // within the device height.
                    val maxY: Int = DeviceUtil.getDeviceHeight(context) - (sclSheet?.measuredHeight ?: 0) - excludeBelowHeight
                    if (y >= maxY) {
                        // This works out to y = maxY, which pulls the sheet up until its bottom
                        // meets the excluded area. Example: device 2000, sheet 500, no exclusion
                        // and y 1700 give 1700 - (500 + 1700 - 2000) = 1500.
                        y = y - ((sclSheet?.measuredHeight ?: 0) + y + excludeBelowHeight - DeviceUtil.getDeviceHeight(context))
                    }
                    // Aligns the sheet's right edge near the anchor's right edge, inset by 15dp
                    // and by the right margin.
                    sclSheet?.x = anchorRect.right - finalContentContainerWidth - xGap - rightMarginExtra
                    sclSheet?.y = y
                    clPopupParent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // Taps that reach the parent, i.e. not handled by an item, dismiss the dialog.
        clPopupParent?.setOnClickListener { v -> dialog.dismiss() }
    }

    /**
     * 강조내용 설정
     *
     * @param description 강조내용
     */
    fun setBoldDescription(description: Spanned) {
        // An empty text hides the view; the text is set in either case.
        tvBoldDescription?.visibility = if (description.isNotEmpty()) View.VISIBLE else View.GONE
        tvBoldDescription?.text = description
    }

    /**
     * 커스텀 하단뷰 설정
     *
     * @param layoutResId  커스텀 하단뷰
     * @param title        팝업 타이틀
     * @param description  팝업 설명
     */
    fun setBottomViewLayout(
        layoutResId: Int,
        title: String,
        description: String,
        bottomViewBackgroundResId: Int? = null,
        bottomViewHeaderPaddingTop: Int? = null,
        bottomViewHeaderPaddingBottom: Int? = null,
        listener: InterparkBottomAlretCustomSettingListener? = null
    ) {
        // Looked up in the dialog rather than cached, so they come from whatever layout setLayout
        // installed; any of them may be null.
        val popUpHeaderView = dialog.findViewById<BasePopUpHeaderView?>(R.id.popupHeader)
        val headerView = popUpHeaderView?.findViewById<ConstraintLayout>(R.id.cl_header)
        val clPopup = dialog.findViewById<ConstraintLayout>(R.id.clPopup)
        val llBottomBody = dialog.findViewById<LinearLayout>(R.id.llBottomBody)
        if (bottomViewBackgroundResId != null && clPopup != null) {
            clPopup.setBackgroundResource(bottomViewBackgroundResId)
        }
        // Each padding value replaces only its own side, and a null one keeps the current padding.
        if (bottomViewHeaderPaddingTop != null || bottomViewHeaderPaddingBottom != null) {
            if (headerView != null) {
                headerView.setPadding(
                    headerView.paddingLeft,
                    bottomViewHeaderPaddingTop ?: headerView.paddingTop,
                    headerView.paddingRight,
                    bottomViewHeaderPaddingBottom ?: headerView.paddingBottom
                )
            }
        }
        // 팝업뷰 최대 높이를 기기 높이로 설정
        if (clPopup != null) {
            clPopup.setMaxHeight(DeviceUtil.getDeviceHeight(context))
        }
        // An empty title hides the whole header, including its close button.
        popUpHeaderView?.setVisibility(if (title.isNotEmpty()) View.VISIBLE else View.GONE)
        popUpHeaderView?.setPopHeaderTitle(title)
        popUpHeaderView?.setPopHeaderDescription(description)
        // Closing dismisses the dialog first, then notifies the listener.
        popUpHeaderView?.setOnClickPopUpHeaderCloseButtonListener {
            dialog.dismiss()
            listener?.closeAlert()
        }
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(layoutResId, null, false)
        // Gives the inflated view match-parent size, since it was inflated without a parent.
        item.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        llBottomBody?.removeAllViews()
        llBottomBody?.addView(item)
        if (llBottomBody != null) {
            // After the first layout, caps the body at the display height less the header and
            // 30dp, then removes itself. For example, display 2000, header 150 and dpToPx(30) of
            // 90 give 1760, so a 1900px body is cut to 1760 while a 1500px body is left alone.
            llBottomBody.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val headerHeight = popUpHeaderView?.measuredHeight ?: 0
                    val topPadding30dp = DeviceUtil.dpToPx(context, 30)
                    val maxHeight: Int = DeviceUtil.getDisplayHeight(context) - headerHeight - topPadding30dp
                    if (llBottomBody.measuredHeight > maxHeight) {
                        val layoutParams = llBottomBody.layoutParams
                        layoutParams.height = maxHeight
                        llBottomBody.layoutParams = layoutParams
                    }
                    llBottomBody.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // Called after the body view is attached, so the caller can find and set up its child
        // views.
        listener?.onSetting(dialog, item)
    }

    /**
     * 커스턴 layout 설정
     *
     * @param view 커서텀 layout view
     */
    fun setCustomView(view: View?) {
        // Any earlier custom view is removed; passing null only clears.
        llCustomView?.removeAllViews()
        if (view != null) {
            llCustomView?.addView(view)
        }
    }

    /**
     * 커스텀 layout에 대한 custom Listener 설정
     *
     * @param listener 커스텀 layout 에 대한 listener
     */
    fun setCustomViewSetting(listener: InterparkAlretCustomSettingListener?) {
        // Hands the dialog to the listener, which can then look up and change views of a custom
        // layout.
        listener?.onSetting(dialog)
    }

    /**
     * desc영역 설정(본문내용 또는 강조문구 중 하나라도 visible이면 visible)
     */
    fun setDescriptionView() {
        // The container is visible when at least one text view is visible, and gone otherwise. A
        // missing text view counts as hidden.
        if (llContent != null) {
            var descVisible = View.GONE
            if (tvRegularDescription != null && tvRegularDescription!!.visibility == View.VISIBLE) descVisible = View.VISIBLE
            if (tvBoldDescription != null && tvBoldDescription!!.visibility == View.VISIBLE) descVisible = View.VISIBLE
            llContent!!.visibility = descVisible
        }
    }

    /**
     * 말풍선 layout 설정
     *
     * @param infoAnchorView   기준 뷰
     * @param layoutResId      말풍선 layoutResId
     * @param topMargin 말풍선 상단 여백
     */
    fun setInfoViewLayout(infoAnchorView: View?, layoutResId: Int, topMargin: Int?) {
        // Views come from the dialog, so the installed layout must contain them. The bubble
        // content is replaced on each call.
        val popupParent = dialog.findViewById<FrameLayout>(R.id.flPopupParent)
        val infoView = dialog.findViewById<LinearLayout>(R.id.llInfo)
        infoView?.removeAllViews()
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(layoutResId, null, false)
        infoView?.addView(item)
        if (popupParent != null) {
            popupParent.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    //infoAnchorView와 말풍선 간의 여백 topMargin값 추가
                    val topMarginExtra = if (topMargin != null) {
                        if (topMargin > 0) DeviceUtil.dpToPx(context, topMargin).toFloat() else DeviceUtil.dpToPx(
                            context,
                            abs(topMargin)
                        ) * -1f
                    } else {
                        0f
                    }
                    val statusBarHeight = DeviceUtil.getStatusBarHeight(context)
                    val deviceSize = Rect()
                    infoAnchorView?.rootView?.getGlobalVisibleRect(deviceSize)
                    val anchorRect = Rect()
                    infoAnchorView?.getGlobalVisibleRect(anchorRect)
                    // root view 상단 기준 좌표로 변환
                    val rootTop = deviceSize.top
                    deviceSize.top -= rootTop
                    deviceSize.bottom -= rootTop
                    anchorRect.top -= rootTop
                    anchorRect.bottom -= rootTop
                    // The bubble starts under the anchor, minus the status bar height, plus the
                    // margin.
                    var y: Float = anchorRect.bottom - statusBarHeight + topMarginExtra
                    val maxY: Int = DeviceUtil.getDeviceHeight(context) - (infoView?.measuredHeight ?: 0)
                    // Same clamp as the action sheet: any larger y becomes device height minus
                    // bubble height, so 2000 and 400 give 1600.
                    if (y >= maxY) {
                        y = y - ((infoView?.measuredHeight ?: 0) + y - DeviceUtil.getDeviceHeight(context))
                    }
                    // Only the vertical position follows the anchor; horizontally the bubble stays
                    // at the left edge.
                    infoView?.x = 0f
                    infoView?.y = y
                    popupParent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // A tap on the parent that the bubble content does not handle dismisses the dialog.
        popupParent?.setOnClickListener { dialog.dismiss() }
    }

    /**
     * 팝업창 layout 설정
     *
     * @param layoutResId 사용하고자 하는 커스텀layout
     */
    fun setLayout(@LayoutRes layoutResId: Int?) {
        // Window features must be requested before content is set, which is why this runs ahead of
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        var customLayoutId = 0
        // A caller layout wins over the type. Otherwise the type picks a built-in layout, and any
        // unlisted type, such as TRANSPARENT, falls back to the full layout.
        if (layoutResId != null) {
            customLayoutId = layoutResId
        } else if ("BOTTOM" == alertType || "BOTTOM_TRANSPARENT" == alertType) {
            customLayoutId = R.layout.interlib_alert_bottom_up
        } else if ("ACTION_SHEET" == alertType) {
            customLayoutId = R.layout.interlib_alert_action_sheet
        } else if ("SPINNER_RADIUS_6" == alertType) {
            customLayoutId = R.layout.interlib_alert_spinner_radius_6
        } else if ("SPINNER_RADIUS_10" == alertType) {
            customLayoutId = R.layout.interlib_alert_spinner_radius_10
        } else if ("CENTER" == alertType || "CENTER_TRANSPARENT" == alertType) {
            customLayoutId = R.layout.interlib_alert_center
        } else {
            customLayoutId = R.layout.interlib_alert_full
        }
        val view = LayoutInflater.from(context).inflate(customLayoutId, null)

        //inflate된 레이아웃의 padding 제거
        view.setPadding(0, 0, 0, 0)
        // Each lookup gives null when the chosen layout lacks that id, and every setter then skips
        // that part.
        llContent = view.findViewById(R.id.llContent)
        llCustomView = view.findViewById(R.id.layoutCustom)
        tvRegularDescription = view.findViewById(R.id.tvRegularDesc)
        tvBoldDescription = view.findViewById(R.id.tvBoldDesc)
        twoButtonContainer = view.findViewById(R.id.twoButtonContainer)
        positiveButton = view.findViewById(R.id.btnPositive)
        negativeButton = view.findViewById(R.id.btnNegative)
        neutralButton = view.findViewById(R.id.btnNeutral)
        // Window sizing runs after the content is set, so the size and gravity apply to the window
        // showing this view.
        dialog.setContentView(view)
        setWindowAttributes()
    }

    /**
     * negativeButton button 세팅
     *
     * @param isCustomDialog       커스텀 다이얼로그 여부
     * @param label                negativButton에 표시할 text
     * @param negativeButtonColor  negativButton text color
     * @param listener             negativButton 클릭리스너
     */
    fun setNegativeButton(
        isCustomDialog: Boolean,
        label: String,
        @ColorRes negativeButtonColor: Int = R.color.interlib_black,
        listener: InterparkAlretButtonClickListener?
    ) {
        // A custom layout shows the button whenever it contains one, and keeps its own text and
        // color. A built-in layout shows it only for a non-empty label and applies the label and
        // color resource.
        val hasNegativeButton: Boolean = if (isCustomDialog) {
            negativeButton != null
        } else {
            label.isNotEmpty()
        }
        // apply calls this after setPositiveButton, so for built-in layouts the negative label
        // decides the container's visibility.
        twoButtonContainer?.visibility = if (hasNegativeButton) View.VISIBLE else View.GONE
        negativeButton?.visibility = if (hasNegativeButton) View.VISIBLE else View.GONE
        if (!isCustomDialog && label.isNotEmpty()) negativeButton?.text = label
        if (!isCustomDialog) negativeButton?.setTextColor(ContextCompat.getColor(context, negativeButtonColor))
        // Without a listener a click only dismisses; with one, dismissing is left to the listener.
        negativeButton?.setOnClickListener { v ->
            if (listener != null) {
                listener.onClick(v as TextView, dialog)
            } else {
                dialog.dismiss()
            }
        }
    }

    /**
     * Same visibility, label, color and click rules as the other buttons, applied to the single
     * neutral button.
     */
    fun setNeutralButton(isCustomDialog: Boolean, label: String, @ColorRes neutralButtonColor: Int = R.color.interlib_black, listener: InterparkAlretButtonClickListener?) {
        val hasNeutralButton: Boolean = if (isCustomDialog) {
            neutralButton != null
        } else {
            label.isNotEmpty()
        }
        neutralButton?.visibility = if (hasNeutralButton) View.VISIBLE else View.GONE
        // A shown neutral button hides the two-button container. apply calls this last, so this
        // overrides what the positive and negative setters chose.
        if (hasNeutralButton) twoButtonContainer?.visibility = View.GONE
        if (!isCustomDialog && label.isNotEmpty()) neutralButton?.text = label
        if (!isCustomDialog) neutralButton?.setTextColor(ContextCompat.getColor(context, neutralButtonColor))
        neutralButton?.setOnClickListener { v ->
            if (listener != null) {
                listener.onClick(v as TextView, dialog)
            } else {
                dialog.dismiss()
            }
        }
    }

    /**
     * Positive button 세팅
     *
     * @param isCustomDialog       커스텀 다이얼로그 여부
     * @param label                표시할 text
     * @param positiveButtonColor  text color
     * @param listener             positive 클릭리스너
     */
    fun setPositiveButton(
        isCustomDialog: Boolean,
        label: String,
        @ColorRes positiveButtonColor: Int = R.color.interlib_black,
        listener: InterparkAlretButtonClickListener?
    ) {
        // A custom layout checks for the view, while a built-in one checks for a non-empty label.
        val hasPositiveButton: Boolean = if (isCustomDialog) {
            positiveButton != null
        } else {
            label.isNotEmpty()
        }
        twoButtonContainer?.visibility = if (hasPositiveButton) View.VISIBLE else View.GONE
        positiveButton?.visibility = if (hasPositiveButton) View.VISIBLE else View.GONE
        if (!isCustomDialog && label.isNotEmpty()) positiveButton?.text = label
        if (!isCustomDialog) positiveButton?.setTextColor(ContextCompat.getColor(context, positiveButtonColor))
        // The listener is called if given; otherwise the click dismisses the dialog.
        positiveButton?.setOnClickListener { v ->
            if (listener != null) {
                listener.onClick(v as TextView, dialog)
            } else {
                dialog.dismiss()
            }
        }
    }

    /**
     * 본문 내용 설정
     *
     * @param description 본문 내용
     */
    fun setRegularDescription(description: Spanned) {
        // An empty text hides the view. apply only calls this for non-empty text, so otherwise the
        // layout's own visibility stands.
        tvRegularDescription?.visibility = if (description.isNotEmpty()) View.VISIBLE else View.GONE
        tvRegularDescription?.text = description
    }

    /**
     * 스피너 layout 설정
     */
    fun setSpinnerLayout(
        spinnerAnchorView: View?,
        headerView: View,
        width: Int,
        spinnerItemTextSize: Int = 15,
        defaultSelectedSpinnerItem: String? = "",
        defaultScrollToSpinnerItem: String? = null,
        spinnerList: List<String>,
        spinnerMaxHeight: Int? = null,
        spinnerMaxLength: Int? = null,
        showAlwaysScrollBar: Boolean = false,
        listener: InterparkSpinnerClickListener?
    ) {
        // Views come from the spinner layout in the dialog. The scroll view's maxHeight is capped
        // during placement below.
        val popupParent = dialog.findViewById<FrameLayout>(R.id.flPopupParent)
        val sclSpinner = dialog.findViewById<ShadowConstraintLayout>(R.id.sclSpinner)
        val rlSpinner = dialog.findViewById<RelativeLayout>(R.id.rlSpinner)
        val llHeader = dialog.findViewById<LinearLayout>(R.id.llHeader)
        val svSpinner = dialog.findViewById<MaxHeightScrollView?>(R.id.sv)
        val llSpinner = dialog.findViewById<LinearLayout>(R.id.llSpinner)

        // 리스트창 내용(Spinner_item) 너비 설정
        if (sclSpinner != null) {
            val layoutParams = sclSpinner.layoutParams
            // The given width in dp plus 30dp, in pixels; for example, 100 becomes dpToPx(100) +
            // dpToPx(30).
            layoutParams.width = (DeviceUtil.dpToPx(sclSpinner.context, width) + DeviceUtil.dpToPx(sclSpinner.context, 30))
        }

        // 헤더 설정
        if (llHeader != null) {
            llHeader.removeAllViews()
            llHeader.addView(headerView)
            // Tapping the header dismisses the dialog.
            llHeader.setOnClickListener { v -> dialog.dismiss() }
        }
        val inflater = LayoutInflater.from(context)
        val spinnerListViews = ArrayList<View>()
        val spinnerMenuTextViewList = ArrayList<TextView>()
        llSpinner?.removeAllViews()
        // SPINNER_RADIUS_6 uses its own item layout, and every other type uses the radius 10 item.
        spinnerList.forEachIndexed { spinnerIndex, spinnerItem ->
            val item = inflater.inflate(
                if ("SPINNER_RADIUS_6" == alertType) R.layout.interlib_alret_spinner_radius_6_item else R.layout.interlib_alret_spinner_radius_10_item,
                null,
                false
            )
            val tvSpinner = item.findViewById<TextView>(R.id.tvSpinner)

            // 디폴트 선택 항목은 bold로 표시
            val isDefaultItem = spinnerItem == defaultSelectedSpinnerItem
            tvSpinner.text = spinnerItem
            tvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, spinnerItemTextSize.toFloat())
            tvSpinner.typeface = if (isDefaultItem) InterparkFont.getBold(context) else InterparkFont.getRegular(context)
            tvSpinner.setOnClickListener { view ->
                for (textview in spinnerMenuTextViewList) {
                    // The tapped item is shown in bold, as the default item is. Matching is by text,
                    // so every item sharing the clicked label is bold.
                    textview.typeface = if (textview.text == (view as TextView).text) InterparkFont.getBold(context) else InterparkFont.getRegular(context)
                }
                // The dialog stays open after a pick unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(dialog, item, spinnerIndex, spinnerItem)
                }
            }
            // A max line count truncates long items with an ellipsis at the end.
            if (spinnerMaxLength != null) {
                tvSpinner.maxLines = spinnerMaxLength
                tvSpinner.ellipsize = TextUtils.TruncateAt.END
            }
            // Items are kept in list order, so the scroll index below maps straight to a view.
            spinnerListViews.add(item)
            spinnerMenuTextViewList.add(tvSpinner)
            llSpinner?.addView(item)
        }

        // 스크롤바 항상 보이도록 설정
        if (showAlwaysScrollBar) {
            svSpinner?.setScrollbarFadingEnabled(false)
            svSpinner?.setVerticalScrollBarEnabled(true)
        }

        // defaultScrollToSpinnerItem 이 있는 경우에는 defaultScrollToSpinnerItem 위치로 이동
        val scrollSpinnerItemIndex = if (defaultScrollToSpinnerItem == null || defaultScrollToSpinnerItem.isEmpty()) {
            // Falls back to the selected item, then to the first item. A value not in the list
            // makes indexOfFirst return -1, and getOrNull then skips scrolling.
            if (defaultSelectedSpinnerItem == null || defaultSelectedSpinnerItem.isEmpty()) {
                0
            } else {
                spinnerList.indexOfFirst { value -> value == defaultSelectedSpinnerItem }
            }
        } else {
            spinnerList.indexOfFirst { value -> value == defaultScrollToSpinnerItem }
        }
        val scrollSpinnerItem = spinnerListViews.getOrNull(scrollSpinnerItemIndex)
        if (scrollSpinnerItem != null && svSpinner != null) {
            // 잠시 후 해당 항목 위치로 스크롤
            svSpinner.postDelayed({
                // item.top is read only when the runnable runs 20 ms later, after the list has had
                // a chance to lay out.
                val y = scrollSpinnerItem.top
                svSpinner.smoothScrollTo(0, y)
            }, 20)
        }
        if (popupParent != null) {
            // Runs once after layout, when the spinner's measured height is known, then removes
            // itself.
            popupParent.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Usable height is the device height less 20dp and the navigation bar. An
                    // anchor whose bottom is at or below half of it counts as low.
                    val deviceHeight = DeviceUtil.getDeviceHeight(context) - DeviceUtil.dpToPx(context, 20) - DeviceUtil.getNavigationBarHeight(context)
                    val maxHeight = deviceHeight / 2
                    val statusBarHeight = DeviceUtil.getStatusBarHeight(context)
                    val deviceSize = Rect()
                    spinnerAnchorView?.rootView?.getGlobalVisibleRect(deviceSize)
                    val anchorRect = Rect()
                    spinnerAnchorView?.getGlobalVisibleRect(anchorRect)
                    // root view 상단 기준 좌표로 변환
                    val rootTop = deviceSize.top
                    deviceSize.top -= rootTop
                    deviceSize.bottom -= rootTop
                    anchorRect.top -= rootTop
                    anchorRect.bottom -= rootTop
                    val overHalf: Boolean = anchorRect.bottom >= maxHeight
                    val freeSpace = deviceHeight - anchorRect.bottom
                    var spinnerHeight = sclSpinner?.measuredHeight ?: 0
                    // A low anchor with a spinner taller than the space below opens upward, with
                    // the height capped at half the anchor's bottom. Otherwise the list opens over
                    // the anchor and may use the anchor height plus the space below, less the
                    // status bar. Example: usable 1800, anchor 1000 to 1100, spinner 900. The
                    // anchor is low since 1100 >= 900, and the space below is 700 < 900, so the
                    // cap is 550 and y = 1100 - 900 - dpToPx(20).
                    val finalHeight = if (overHalf && spinnerHeight > freeSpace) anchorRect.bottom / 2 else anchorRect.bottom - anchorRect.top + freeSpace - statusBarHeight
                    val extraY = if (overHalf && spinnerHeight > freeSpace) DeviceUtil.dpToPx(context, 20).toFloat() else DeviceUtil.dpToPx(context, 10).toFloat()
                    var y = if (overHalf && spinnerHeight > freeSpace) anchorRect.bottom - spinnerHeight - extraY else anchorRect.top - extraY - statusBarHeight
                    sclSpinner?.x = (anchorRect.left - DeviceUtil.dpToPx(context, 15)).toFloat()
                    sclSpinner?.y = y
                    if (svSpinner != null) {
                        // spinnerMaxHeight, in dp, only lowers the cap; a computed height below it
                        // is kept.
                        if (spinnerMaxHeight != null && finalHeight > DeviceUtil.dpToPx(context, spinnerMaxHeight)) {
                            svSpinner.maxHeight = DeviceUtil.dpToPx(context, spinnerMaxHeight)
                        } else {
                            svSpinner.maxHeight = finalHeight
                        }
                        svSpinner.requestLayout()
                    }
                    // The first y used the height from before the new cap. A posted runnable
                    // re-reads rlSpinner's measured height after relayout and sets y to the anchor
                    // bottom minus that height minus 2 × 20dp.
                    if (overHalf && spinnerHeight > freeSpace) {
                        Handler().post(Runnable {
                            spinnerHeight = rlSpinner?.measuredHeight ?: 0
                            y = anchorRect.bottom - spinnerHeight - 2 * extraY
                            sclSpinner?.setY(y)
                        })
                    }
                    popupParent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // Taps outside the list and header dismiss the dialog.
        popupParent?.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Plain settings holder filled by the caller, which apply turns into controller calls. Null
     * resource ids and listeners are simply skipped. The action sheet, spinner and info bubble are
     * built only when their list, header view or layout id is set.
     */
    class AlertParam {
        var layoutResId: Int? = null // layout
        var customView: View? = null // 사용자가 정의한 View
        var customSettingListener: InterparkAlretCustomSettingListener? =
            null // 사용자가 정의한 커스텀 layout에 대한 custom을 위한 listener
        var bottomViewLayoutResId: Int? = null // 사용자가 정의한 하단 View
        var bottomCustomSettingListener: InterparkBottomAlretCustomSettingListener? = null
        var bottomViewBackgroundResId: Int? = null
        var bottomViewHeaderPaddingTop: Int? = null
        var bottomViewHeaderPaddingBottom: Int? = null
        var headerTitle: String = "" // bottom alret 타이틀
        var headerDescription: String = ""
        var isBoldDescriptionTop: Boolean = false // 본문 2줄일경우 강조 문구 위로
        var regularDescription: Spanned = SpannableString("")
        var boldDescription: Spanned = SpannableString("")
        var positiveButtonLabel: String = "" // positive button 텍스트
        var positiveButtonColor: Int = R.color.interlib_black
        var positiveButtonClickListener: InterparkAlretButtonClickListener? =
            null // positive button 리스너(default는 dialog.dismiss())
        var negativeButtonLabel: String = "" // negative button 텍스트
        var negativeButtonColor: Int = R.color.interlib_black
        var negativeButtonClickListener: InterparkAlretButtonClickListener? =
            null // negative button 리스너(default는 dialog.dismiss())
        var neutralButtonLabel = "" // neutral button 텍스트
        var neutralButtonColor = R.color.interlib_black
        var neutralButtonClickListener: InterparkAlretButtonClickListener? =
            null // neutral button 리스너(default는 dialog.dismiss())
        var cancelListener: InterparkAlretCancelListener? = null // 취소 리스너
        var actionList: List<String> = ArrayList()
        var actionMenuAnchorView: View? = null
        var actionMenuGravity = Gravity.CENTER
        var actionSheetItemTextSize = 15
        var defaultSelectedActionSheetItem: String? = "" // 액션시트 디폴트 항목
        var isShowActionSheetArrowIcon: Boolean? = null // 액션시트 화살표버튼 visible 여부
        /**
         * Used by both the action sheet and the info bubble; 0 adds no offset.
         */
        var topMargin: Int? = 0 //actionMenuAnchorView와 ActionSheet 간의 여백 topMargin값
        var rightMargin: Int? = 0 //actionMenuAnchorView와 ActionSheet 간의 여백 rightMargin값
        var excludeBottomHeight: Int? = 0 //액션시트 아래쪽 제외 영역 높이
        var actionSheetListener: InterparkActionSheetClickListener? = null
        var backPressCancelable = false // 뒤로가기키 cancelable
        var outsideTouchCancelable = false // 외부영역터치 cancelable
        /**
         * Used as the action sheet width when positive, and as the spinner content width before
         * its extra 30dp.
         */
        var width = 0 // 팝업 width(dp단위, 액션시트나 스피너에서만 사용)
        var spinnerMaxHeight: Int? = null
        var spinnerMaxLength: Int? = null
        var spinnerHeaderView: View? = null
        var spinnerItemTextSize = 15
        var spinnerList: List<String> = ArrayList()
        var defaultSelectedSpinnerItem: String? = "" // 스피너 디폴트 선택 항목값
        var spinnerListener: InterparkSpinnerClickListener? = null
        var spinnerAnchorView: View? = null
        var defaultScrollToSpinnerItem: String? = null
        var showAlwaysScrollBar = false // 항상 ScrollBar를 표시하도록 설정
        var infoAnchorView: View? = null
        var infoViewLayoutResId: Int? = null

        // 기본 제공 layout(bottom_up, center)이 아닌 커스텀 layout 여부
        private fun isCustomDialog(): Boolean {
            // Any positive layout id other than the bottom-up and center layouts counts as custom.
            // A built-in layout passed explicitly therefore still gets labels and colors.
            return layoutResId != null && layoutResId!! > 0 && layoutResId != R.layout.interlib_alert_bottom_up
                    && layoutResId != R.layout.interlib_alert_center
        }

        fun apply(controller: InterparkAlertController) {
            // Depends only on layoutResId. The button setters use it to choose between
            // layout-driven and label-driven buttons.
            val isCustomDialog = isCustomDialog()
            // Must run first, because it inflates the layout and fills the view fields that the
            // calls below read.
            controller.setLayout(layoutResId)
            if (regularDescription.isNotEmpty()) controller.setRegularDescription(regularDescription)
            if (boldDescription.isNotEmpty()) controller.setBoldDescription(boldDescription)
            // Called every time; with false it leaves the layout's order.
            controller.orderDescriptionView(isBoldDescriptionTop)
            // The description container is recomputed only when a custom view is set, and is
            // hidden when both texts are hidden.
            if (customView != null) {
                controller.setDescriptionView()
                controller.setCustomView(customView)
            }
            if (customSettingListener != null) controller.setCustomViewSetting(customSettingListener)
            // Order matters, because each of these three calls touches the shared two-button
            // container and the neutral call runs last.
            controller.setPositiveButton(isCustomDialog, positiveButtonLabel, positiveButtonColor, positiveButtonClickListener)
            controller.setNegativeButton(isCustomDialog, negativeButtonLabel, negativeButtonColor, negativeButtonClickListener)
            controller.setNeutralButton(isCustomDialog, neutralButtonLabel, neutralButtonColor, neutralButtonClickListener)
            // Each optional part is built only when its id is positive or its list or header view
            // is present, so several can apply to one dialog.
            if (bottomViewLayoutResId != null && bottomViewLayoutResId!! > 0)
                controller.setBottomViewLayout(
                    bottomViewLayoutResId!!,
                    headerTitle,
                    headerDescription,
                    bottomViewBackgroundResId,
                    bottomViewHeaderPaddingTop,
                    bottomViewHeaderPaddingBottom,
                    bottomCustomSettingListener
                )
            if (actionList.isNotEmpty()) controller.setActionSheetLayout(
                actionMenuAnchorView,
                width,
                actionList,
                actionMenuGravity,
                actionSheetItemTextSize,
                defaultSelectedActionSheetItem,
                isShowActionSheetArrowIcon,
                topMargin,
                rightMargin,
                excludeBottomHeight,
                actionSheetListener
            )
            if (spinnerHeaderView != null) controller.setSpinnerLayout(
                spinnerAnchorView,
                spinnerHeaderView!!,
                width,
                spinnerItemTextSize,
                defaultSelectedSpinnerItem,
                defaultScrollToSpinnerItem,
                spinnerList,
                spinnerMaxHeight,
                spinnerMaxLength,
                showAlwaysScrollBar,
                spinnerListener
            )
            // The info bubble reuses topMargin, the same value the action sheet gets.
            if (infoViewLayoutResId != null && infoViewLayoutResId!! > 0)
                controller.setInfoViewLayout(
                    infoAnchorView,
                    infoViewLayoutResId!!,
                    topMargin
                )
        }
    }

}
