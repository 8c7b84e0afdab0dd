/*
 * A ConstraintLayout that, after init() is called while fitsSystemWindows is set, takes window
 * insets itself, shifts parent-anchored children's margins by those insets and draws a status bar
 * background over the top inset. The insets listener feeds setChildInsets, which stores the insets
 * and a draw flag that onDraw reads later. Each child's original margins are cached on first
 * sight, so repeated inset passes add to the base values instead of piling up.
 */
package com.valmefen.library.widget.overlaystatus

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.R
import java.util.HashMap

class OverlayStatusConstraintLayout @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // Set on each insets pass; it is true only when the top inset is above zero.
    private var mDrawStatusBarBackground = false
    private var statusBarBackgroundDrawable: Drawable? = null
    private var mLastInsets: WindowInsetsCompat? = null

    // Margins as first seen, in left, top, right, bottom order. Entries are only added, so a later
    // margin change by other code is overwritten on the next pass.
    private val childsMargins: MutableMap<View, IntArray> = HashMap()

    internal fun setChildInsets(insets: WindowInsetsCompat, draw: Boolean) {
        mLastInsets = insets
        mDrawStatusBarBackground = draw
        // Drawing stays on when a status bar background is due or a background is set; otherwise
        // onDraw is skipped.
        setWillNotDraw(!draw && background == null)
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // When the layout itself does not fit system windows, no child is adjusted.
            if (!ViewCompat.getFitsSystemWindows(this)) continue

            // Assumes each child holds ConstraintLayout params; any other type throws here.
            val lp = child.layoutParams as LayoutParams

            var margins: IntArray? = childsMargins[child]
            if (margins == null) {
                margins = intArrayOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin)
                childsMargins[child] = margins
            }
            // Only sides anchored to the parent move. Example: cached top margin 8 px and top
            // inset 63 px give 71, and a second pass with the same insets still gives 71.
            if (lp.leftToLeft == LayoutParams.PARENT_ID) {
                lp.leftMargin = margins?.get(0)!! + insets.systemWindowInsetLeft
            }
            if (lp.topToTop == LayoutParams.PARENT_ID) {
                lp.topMargin = margins?.get(1)!! + insets.systemWindowInsetTop
            }
            if (lp.rightToRight == LayoutParams.PARENT_ID) {
                lp.rightMargin = margins?.get(2)!! + insets.systemWindowInsetRight
            }
            if (lp.bottomToBottom == LayoutParams.PARENT_ID) {
                lp.bottomMargin = margins?.get(3)!! + insets.systemWindowInsetBottom
            }
        }
        requestLayout()
    }

    // Has to be called by the owner. Without fitsSystemWindows it only clears the drawable and
    // installs no insets listener.
    fun init() {
        // 컨텐츠 영역을 스테이터스 영역까지 늘리기 위한 처리(상태바영역이 컨텐츠 영역으로 들어올경우를 대비해서 처리함)
        if (ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.setOnApplyWindowInsetsListener(
                this
            ) { view, insets ->
                (view as OverlayStatusConstraintLayout).setChildInsets(
                    insets, insets.systemWindowInsetTop > 0
                )
                // Returns consumed insets so the children do not apply the system window insets
                // again.
                insets.consumeSystemWindowInsets()

            }
            // Lets the content extend behind the status bar so that the insets above are
            // delivered.
            systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.interlib_status)
        } else {
            statusBarBackgroundDrawable = null
        }
    }

    override fun onDraw(c: Canvas?) {
        super.onDraw(c)
        if (mDrawStatusBarBackground && statusBarBackgroundDrawable != null) {
            // Uses the top inset from the last pass, or 0 if no pass has happened, in which case
            // nothing is drawn.
            val inset: Int = mLastInsets?.systemWindowInsetTop ?: 0
            if (inset > 0 && c != null) {
                // 상태바 높이에 13dp를 더한 영역에 상태바 배경을 그린다
                val backgroundHeight = inset + DeviceUtil.dpToPx(context, 13)
                statusBarBackgroundDrawable?.setBounds(0, 0, width, backgroundHeight)
                statusBarBackgroundDrawable?.draw(c)
            }
        }
    }

    fun setStatusBarBackground(bg: Drawable?) {
        statusBarBackgroundDrawable = bg
        invalidate()
    }

    @Suppress("unused")
    fun setStatusBarBackgroundColor(@ColorInt color: Int) {
        statusBarBackgroundDrawable = ColorDrawable(color)
        invalidate()
    }

    @Suppress("unused")
    fun setStatusBarBackground(resId: Int) {
        // A resId of 0 clears the background instead of loading a drawable.
        statusBarBackgroundDrawable = if (resId != 0) ContextCompat.getDrawable(context, resId) else null
        invalidate()
    }
}
