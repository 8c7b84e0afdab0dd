/*
 * Shows a brief bottom bar whose body is an inflated custom layout holding a message. The
 * companion make builds each bar: it rejects null or empty text, inflates the layout, and wraps it
 * in this BaseTransientBottomBar subclass. It then empties the bar's own view so the content is
 * its only child, and shows it for 3000 ms.
 */
package com.valmefen.library.widget.toast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.valmefen.library.widget.R

/**
 * InterparkSnackbar
 *
 * <p>커스텀 레이아웃을 사용하는 Snackbar
 */
class InterparkSnackbar(
    parent: ViewGroup,
    content: View,
    contentViewCallback: InterparkContentViewCallback
) : BaseTransientBottomBar<InterparkSnackbar>(parent, content, contentViewCallback) {

    class InterparkContentViewCallback(private val content: View) : com.google.android.material.snackbar.ContentViewCallback {
        // 제표 애니메이션 부분(투명도 애니메이션)
        override fun animateContentIn(delay: Int, duration: Int) {
            val animation = AlphaAnimation(0f, 1f).apply {
                interpolator = DecelerateInterpolator()
                this.duration = 200
                start()
            }
        }
        // 자동 퇴장 애니메이션 부분(투명도 애니메이션)
        override fun animateContentOut(delay: Int, duration: Int) {
            val animation = AlphaAnimation(1f, 0f).apply {
                interpolator = AccelerateInterpolator()
                this.duration = 200
                start()
            }
        }
    }
    companion object{
        /**
         * Snackbar 실행 함수
         * 메시지가 비어 있으면 표시하지 않음
         */
        fun make(parent: ViewGroup, message: CharSequence?) {
            // Null and empty text both return here, so no bar is built or shown.
            if (message.isNullOrEmpty())
                return

            val inflater = LayoutInflater.from(parent.context)
            // Passing the parent without attaching lets the layout resolve its params against it;
            // the view is added to the bar's layout further down instead.
            val content = inflater.inflate(R.layout.interlib_view_snackbar, parent, false)

            val tvSnackbar = content.findViewById<TextView>(R.id.tvSnackbar)
            // The safe call leaves the text unset if the layout lacks that id.
            tvSnackbar?.text = message

            val snack = InterparkSnackbar(parent, content, InterparkContentViewCallback( content))

            // The cast throws if the base class's view is not a SnackbarLayout.
            val snackbarLayout = snack.view as Snackbar.SnackbarLayout
            snackbarLayout.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            snackbarLayout.run {
                layoutAnimation = null
                // Clearing the default children and inserting the content at index 0 leaves it as
                // the only child, with no bar padding or background around it.
                removeAllViews()
                setPadding(0, 0, 0, 0)
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                offsetTopAndBottom(0)
                addView(content, 0)
            }

            snack.setDuration(3000)
            snack.show()
        }
    }
}
