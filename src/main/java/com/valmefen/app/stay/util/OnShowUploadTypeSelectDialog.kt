/*
 * Callback contract with a single no-argument onShow method for implementers.
 */
package com.valmefen.app.stay.util

interface OnShowUploadTypeSelectDialog {
    fun onShow()
}
