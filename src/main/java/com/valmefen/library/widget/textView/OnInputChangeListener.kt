/*
 * Callback that receives input text, which may be null, from LineEditText.
 */
package com.valmefen.library.widget.textView

interface OnInputChangeListener {
    fun onChange(input: String?)
}
