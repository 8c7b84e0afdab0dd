/*
 * Turns a CoordinatorLayout into a bottom-sheet host whose sheet child is picked by a tag name
 * read from XML. The tag name is read when the layout is constructed. When the layout is attached,
 * a matching first child gets a BaseBottomSheetBehavior that can hide and peeks at the full device
 * height. A callback reports the hidden and collapsed states to an optional listener, and
 * setExpanded opens the sheet.
 */
package com.valmefen.library.widget.bottomsheet

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.R

class BaseCoordinatorBottomSheet: CoordinatorLayout {
    /**
     * Tagged child that carries the behavior; set only when the tag matches on attach.
     */
    var view: View? = null
    var mContext: Context? = null
    /**
     * Tag name from the bottomSheetViewTagName attribute; null when the attribute is not set.
     */
    var viewName: String? = null

    var bottomSheetBehavior: BaseBottomSheetBehavior<*>? = null
    /**
     * Optional listener; stays null until setOnBottomSheetListener is called, and state changes
     * are then not reported.
     */
    var bottomSheetClose: BottomSheetClose? = null

    interface BottomSheetClose {
        fun bottomSheetClosed()
    }

    fun setOnBottomSheetListener(bottomSheetClose: BottomSheetClose) {
        this.bottomSheetClose = bottomSheetClose
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context, attrs, defStyleAttr, 0)
    }

    /**
     * Every constructor passes 0 for defStyleRes, so only attributes and the theme style supply
     * values.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        mContext = context
        val array: TypedArray? = mContext?.obtainStyledAttributes(
            attrs,
            R.styleable.BaseCoordinatorBottomSheet,
            defStyleAttr,
            defStyleRes
        )

        viewName = array?.getString(R.styleable.BaseCoordinatorBottomSheet_bottomSheetViewTagName)

        // The TypedArray is recycled right after the single value is read.
        array?.recycle()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first child is checked. If no tag name is set or its tag does not match, no
        // behavior is attached and setExpanded does nothing.
        if (viewName != null && getChildAt(0).tag == viewName) {
            view = findViewWithTag(viewName)

            bottomSheetBehavior = BaseBottomSheetBehavior.from(view)

            bottomSheetBehavior?.isHideable = true
            // Peeks at the full device height, so the collapsed state shows as much as the screen
            // height.
            bottomSheetBehavior?.peekHeight = DeviceUtil.getDeviceHeight(context)

            bottomSheetBehavior?.setBottomSheetCallback(object : BaseBottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Hidden and collapsed are both reported as a close; other states are ignored.
                    if (when(newState) {
                            BottomSheetBehavior.STATE_HIDDEN,
                            BottomSheetBehavior.STATE_COLLAPSED -> true
                            else -> false
                        }) {
                        bottomSheetClose?.run {
                            bottomSheetClosed()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
    }
    /**
     * Does nothing until onAttachedToWindow has attached a behavior.
     */
    fun setExpanded() {
        // The peek height is lowered to half the device height, the sheet is expanded, and then
        // the peek height is set to 0.
        bottomSheetBehavior?.peekHeight = DeviceUtil.getDeviceHeight(context) / 2
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior?.peekHeight = 0
    }
}
