package com.valmefen.library.widget.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.valmefen.library.widget.R

/**
 * Interpark Toast Class
 *
 * <p>
 * XML VIEW 레이아웃으로 Toast 표시
 */
class InterparkToast private constructor() {

    companion object {
        /**
         * showToast
         * context.getText(resId)
         * @param context Application Context
         * @param resId The resource id of the string resource to use.
         */
        fun show(
            /* The context to use. Usually your [android.app.Application]
            * or [android.app.Activity] object. */
            context: Context?,
            // The resource id of the string resource to use. Can be formatted text.
            resId: Int
        ) {
            // getText keeps any styling. With a null context, null is passed and the call below
            // returns early.
            show(context,context?.getText(resId))
        }

        /**
         * 공통 Toast view
         * @param context Application Context
         * @param message The text to show. Can be formatted text.
         */
        fun show(
            /* The context to use. Usually your [android.app.Application]
            * or [android.app.Activity] object. */
            context: Context?,
            // The text to show. Can be formatted text.
            message: CharSequence?
        ) {
            // A missing context or a null or empty message shows nothing.
            if(context == null || message == null || message.isEmpty()){
                return
            }

            // Inflated without a parent, so layout params are set explicitly below.
            val inflaterView = LayoutInflater.from(context).inflate(R.layout.interlib_view_toast, null, false)

            inflaterView.run {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // If tvToast is absent, the layout is still shown without the message.
                findViewById<TextView>(R.id.tvToast)?.run {
                    this.text = message
                }
            }

            Toast.makeText(context, message, Toast.LENGTH_SHORT).also {
                // FILL_HORIZONTAL stretches the toast across the screen width, with zero offsets.
                it.setGravity(Gravity.FILL_HORIZONTAL, 0, 0)
                // A view with no parent is its own rootView, so the whole inflated layout becomes
                // the toast view.
                it.view = inflaterView.rootView
                it.show()
            }
        }
    }
}
