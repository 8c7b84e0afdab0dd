/*
 * Callback that is told whether the input gained or lost focus.
 */
package com.valmefen.library.widget.textView

interface OnInputFocusListener {
    fun onFocus(hasFocus: Boolean)
}
