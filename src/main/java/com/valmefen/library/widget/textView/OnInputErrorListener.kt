/*
 * Callback that receives an InputErrorType when LineEditText reports an input error.
 */
package com.valmefen.library.widget.textView

interface OnInputErrorListener {
    fun onError(errorType: InputErrorType)
}
