/*
 * Builds a pop-up header by inflating interlib_view_popup_header into this LinearLayout, then
 * offers setters that find its title, description, close button and header container by id. All
 * three constructors call init, which must run before any setter, because the setters look up
 * child views that exist only after inflation. The close button's click handler reads the stored
 * listener when it is clicked, so a listener set after construction still takes effect. A String
 * description containing a slash shows the text after the first slash in grey.
 */
package com.valmefen.library.widget.header

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valmefen.library.widget.R

class BasePopUpHeaderView : LinearLayout {
    constructor(context: Context) : super(context) { init(null, null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(attrs, null) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(attrs, defStyleAttr) }

    // Colors the part of the description after the first "/" grey
    private fun getPopHeaderDescription(description: String): SpannableString {
        // The grey span starts just past the slash, so for "12/30" the index is 3, "30" turns grey
        // and "12/" keeps its default color; the caller passes only strings that contain a slash.
        val index = description.indexOf("/") + 1
        val span = SpannableString(description)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.interlib_grey_999)), index, description.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    interface OnClickPopUpHeaderCloseButtonListener {
        fun onClick()
    }

    private var onClickPopUpHeaderCloseButtonListener: OnClickPopUpHeaderCloseButtonListener? = null

    private fun init(attrs: AttributeSet?, defStyleAttr: Int?) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            // The layout is inflated without attaching and then added with addView, so it becomes
            // this view's single child.
            addView(inflate(R.layout.interlib_view_popup_header, this@BasePopUpHeaderView, false))
        }

        // The listener is looked up when the button is clicked, not here, because no listener has
        // been set yet at this point.
        findViewById<ImageButton>(R.id.btnHeaderClose)?.setOnClickListener {
            onClickPopUpHeaderCloseButtonListener?.onClick()
        }
    }

    fun setOnClickPopUpHeaderCloseButtonListener(listener: () -> (Unit)) {
        // Each call replaces any earlier listener.
        this.onClickPopUpHeaderCloseButtonListener = object : OnClickPopUpHeaderCloseButtonListener {
            override fun onClick() {
                listener()
            }
        }
    }

    fun setPopHeaderTitle(title: String) {
        findViewById<TextView>(R.id.tvHeaderTitle).text = title
    }
    fun setPopHeaderTitle(@StringRes title: Int) {
        findViewById<TextView>(R.id.tvHeaderTitle).text = context.getString(title)
    }

    fun setPopHeaderDescription(description: String) {
        // An empty description hides the view with GONE, so it takes no space in the layout.
        findViewById<TextView>(R.id.tvHeaderDescription).visibility = if (description.isNotEmpty()) View.VISIBLE else View.GONE
        if (description.contains("/")) {
            findViewById<TextView>(R.id.tvHeaderDescription).text = getPopHeaderDescription(description)
        } else {
            findViewById<TextView>(R.id.tvHeaderDescription).text = description
        }
    }

    fun setPopHeaderDescription(@StringRes description: Int) {
        // Unlike the String overload, this overload sets the resource text without applying the
        // grey span.
        findViewById<TextView>(R.id.tvHeaderDescription).visibility = if (context.getString(description).isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvHeaderDescription).text = context.getString(description)
    }

    /**
     * Values are in pixels; a null keeps that side's current padding, and the left and right
     * padding are never changed.
     */
    fun setPopHeaderVerticalPadding(topPadding: Int? = null, bottomPadding: Int? = null) {
        findViewById<ConstraintLayout>(R.id.cl_header).setPadding(
                findViewById<ConstraintLayout>(R.id.cl_header).paddingLeft,
                topPadding ?: findViewById<ConstraintLayout>(R.id.cl_header).paddingTop,
                findViewById<ConstraintLayout>(R.id.cl_header).paddingRight,
                bottomPadding ?: findViewById<ConstraintLayout>(R.id.cl_header).paddingBottom)
    }

}
