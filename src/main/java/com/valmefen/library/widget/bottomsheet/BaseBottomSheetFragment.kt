/*
 * Hosts a caller-supplied body view inside a fixed bottom-sheet layout with a pop-up header and a
 * body container. The body view is created or received in a constructor and kept for the
 * fragment's lifetime. onCreateView inflates the shell, finds the header and body container, and
 * adds the body view. onViewCreated then registers a one-shot layout listener that caps the body
 * height. The header setters and the peek-height helpers work only once the view and dialog exist.
 */
package com.valmefen.library.widget.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.header.BasePopUpHeaderView

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment {

    /**
     * Shell layout inflated in onCreateView; null before that call.
     */
    private var rootView: View? = null

    /**
     * Header found in the shell; every header setter below does nothing while this is null.
     */
    private var popupHeader: BasePopUpHeaderView? = null

    /**
     * Container the body view is added to and whose height setBodyViewHeight caps.
     */
    private var popupBody: LinearLayout? = null

    /**
     * Body content assigned once by a constructor and re-added each time a view is created.
     */
    private var bodyView: View? = null

    constructor(context: Context, @LayoutRes contentLayoutId: Int): super() {
        // Inflated with no parent, so no parameters come from a parent; they are set explicitly to
        // fill the width and wrap the height.
        bodyView = LayoutInflater.from(context)
            .inflate(contentLayoutId, null, false).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                )
            }
    }

    /**
     * Uses the given view as the body, with the same fill-width, wrap-height parameters as the
     * layout constructor.
     */
    constructor(view: View): super() {
        bodyView = view.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            )
        }
    }

    /**
     * Uses the binding's root as the body, with the same parameters as the other constructors.
     */
    constructor(binding: ViewDataBinding): super() {
        binding.root.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            )
        }.also { bodyView = it }
    }

    /**
     * Limits the body height so that header and body fit into the display below the status bar.
     */
    private fun setBodyViewHeight() {

        popupBody?.let {
            // Heights are only known after layout, so the check runs in a global layout listener
            // rather than right away.
            it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val statusBarHeight = DeviceUtil.getStatusBarHeight(context)

                    val heightHeaderView = popupHeader?.measuredHeight ?: 0

                    // Example: display 2000, status bar 50, header 200 gives 2000 - 100 - 200 =
                    // 1700, so a body measured at 1900 is set to 1700 and one at 1500 is left as
                    // is.
                    val height = DeviceUtil.getDisplayHeight(context) - (statusBarHeight * 2) - heightHeaderView

                    if ((popupBody?.measuredHeight ?: 0) > height) {
                        val layoutParams = popupBody?.layoutParams
                        layoutParams?.height = height
                        popupBody?.layoutParams = layoutParams
                    }
                    // The listener removes itself, so each registration caps the height at most
                    // once; setPeekHeight registers a new one.
                    popupBody?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the library's bottom-sheet theme before the dialog is created.
        setStyle(STYLE_NORMAL, com.valmefen.library.widget.R.style.InterLibBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView =
            inflater.inflate(com.valmefen.library.widget.R.layout.interlib_fragment_base_bottom_sheet, container, false)

        popupHeader = rootView?.findViewById(com.valmefen.library.widget.R.id.popupHeader)
        popupBody = rootView?.findViewById(com.valmefen.library.widget.R.id.popupBody)

        // Empties the container so only the body view is shown in it.
        popupBody?.removeAllViews()

        bodyView?.let {
            popupBody?.addView(it)
        }

        // The header's close button dismisses the sheet.
        popupHeader?.setOnClickPopUpHeaderCloseButtonListener{
            dismiss()
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBodyViewHeight()
    }


    override fun onDestroyView() {
        // The kept body view is detached, so showing this sheet again can add it to the new layout.
        bodyView?.let { popupBody?.removeView(it) }
        super.onDestroyView()
    }

    /**
     * Does nothing unless the dialog already exists and contains the design bottom-sheet view;
     * call it after the dialog is shown.
     */
    protected fun setPeekHeight(peekHeight: Int) {
        val bottomSheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        // Makes the sheet container fill the parent's height before the peek height is applied.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val bottomSheetBehavior = bottomSheet?.let { BottomSheetBehavior.from(it) }
        bottomSheetBehavior?.peekHeight = peekHeight

        // Registers another one-shot check so the body is capped against the current layout.
        setBodyViewHeight()
    }

    /**
     * Expects a fraction of the display height: 0.5 on a 2000 px display gives a peek height of
     * 1000.
     */
    protected fun setPeekHeightRatio(percent: Float) {
        setPeekHeight((DeviceUtil.getDisplayHeight(context) * percent).toInt())
    }

    /**
     * Like the other header setters, this call is dropped if it runs before onCreateView.
     */
    protected fun setPopHeaderDescription(description: String) {
        popupHeader?.setPopHeaderDescription(description)
    }

    protected fun setPopHeaderTitle(title: String) {
        popupHeader?.setPopHeaderTitle(title)
    }

    protected fun setPopHeaderDescription(@StringRes resId:Int) {
        popupHeader?.setPopHeaderDescription(resId)
    }

    protected fun setPopHeaderTitle(@StringRes resId:Int) {
        popupHeader?.setPopHeaderTitle(resId)
    }
}
