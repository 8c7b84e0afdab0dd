/*
 * Groups the four request codes for one upload flow; subclasses fix a concrete set.
 */
package com.valmefen.app.stay.util

open class UploadManagerRequestCodes(val reqCamera: Int,
                                     val reqSinglePick: Int,
                                     val permissionCamera: Int,
                                     val permissionExternalStorage: Int)
