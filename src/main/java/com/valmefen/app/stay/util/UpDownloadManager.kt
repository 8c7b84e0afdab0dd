/*
 * Starts the camera or the single-image gallery screen from the cameraview library, passing the
 * request code of the caller's choice to start. The select dialog lets the user pick a source,
 * checks the matching permission through PermissionUtil with the set's permission code, and only
 * then launches. The overloads that take UploadManagerRequestCodes pick the right code from the
 * set and pass it on to the Int versions.
 */
package com.valmefen.app.stay.util

import android.app.Activity
import android.content.Context
import android.graphics.Color

import androidx.appcompat.app.AlertDialog

import com.valmefen.app.stay.R
import com.valmefen.library.cameraview.camera.view.InterparkCameraActivity
import com.valmefen.library.cameraview.gallery.view.InterparkGalleryActivity
import com.valmefen.library.cameraview.util.CaptureUtil

import kotlin.jvm.JvmStatic

object UpDownloadManager {
    /**
     * These four consecutive codes make up the set used by WebImageTrigger below.
     */
    const val REQ_CAMERA_WEB_IMAGE_TRIGGER = 4989
    const val REQ_SINGLE_PICK_WEB_IMAGE_TRIGGER = 4990
    const val REQ_PERMISSION_CAMERA_WEB_IMAGE_TRIGGER = 4991
    const val REQ_PERMISSION_EXT_STORAGE_WEB_IMAGE_TRIGGER = 4992

    @JvmStatic
    fun getImageFromCamera(context: Context?, requestCode: UploadManagerRequestCodes) {
        getImageFromCamera(context, requestCode.reqCamera)
    }

    @JvmStatic
    fun getImageFromGallery(context: Context?, requestCode: UploadManagerRequestCodes) {
        getImageFromGallery(context, requestCode.reqSinglePick)
    }

    @JvmStatic
    fun showUploadTypeSelectDialog(activity: Activity?, requests: UploadManagerRequestCodes, listener: OnShowUploadTypeSelectDialog? = null) {
        if (activity == null) {
            return
        }
        val items = arrayOf<CharSequence>(activity.resources.getString(R.string.media_msg_image_select_camera), activity.resources.getString(R.string.media_msg_image_select_gallery))
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle("")
        // The listener is told on every item tap, before any permission check and whichever item
        // was chosen.
        alertDialog.setItems(items) { di, i ->
            listener?.onShow()
            // The tapped item is matched by its text against the same resource strings used to
            // build the list, so both branches are reachable. When the permission check returns
            // false, nothing is launched.
            if (items[i] == activity.resources.getString(R.string.media_msg_image_select_camera)) {
                if (PermissionUtil.isCheckCameraPermission(activity, requests.permissionCamera)) {
                    di.dismiss()
                    getImageFromCamera(activity, requests.reqCamera)
                }
            } else if (items[i] == activity.resources.getString(R.string.media_msg_image_select_gallery)) {
                if (PermissionUtil.isCheckExternalStoragePermission(activity, requests.permissionExternalStorage)) {
                    di.dismiss()
                    getImageFromGallery(activity, requests.reqSinglePick)
                }
            } else {
                di.dismiss()
            }
        }
        // A dialog shown on a finishing activity has no valid window and can throw, so in that
        // case it is skipped.
        if (!activity.isFinishing) {
            alertDialog.show()
        }
    }

    @JvmStatic
    fun getImageFromCamera(context: Context?, requestCode: Int) {
        if (context == null) {
            return
        }
        // On a device without a camera the call does nothing and gives the caller no callback.
        if (CaptureUtil.hasCamera(context)) {
            InterparkCameraActivity.Builder(context)
                .setBuildConfigAppId("com.valmefen.app.stay") // 부모앱의 BuildConfig.APPLICATION_ID 전달
                .isDefaultCamera(true)
                .isNoCrop(true)
                .start(requestCode)
        }
    }

    @JvmStatic
    fun getImageFromGallery(context: Context?, requestCode: Int) {
        if (context == null) {
            return
        }
        // The gallery is limited to one picture with cropping on, shows four items and draws the
        // pick count in white.
        InterparkGalleryActivity.Builder(context)
            .multiPic(false).setLimitPickCount(1)
            .setDefaultCrop(true)
            .setPickData(null)
            .setDefaultCamera(false)
            .setShowItemCount(4)
            .setBuildConfigAppId("com.valmefen.app.stay") // 부모앱의 BuildConfig.APPLICATION_ID 전달
            .setPickCountColor(Color.parseColor("#FFFFFF"))
            .start(requestCode)
    }

    /**
     * Binds the four web-image codes in constructor order: camera, single pick, camera permission,
     * storage permission.
     */
    class WebImageTrigger : UploadManagerRequestCodes(REQ_CAMERA_WEB_IMAGE_TRIGGER, REQ_SINGLE_PICK_WEB_IMAGE_TRIGGER, REQ_PERMISSION_CAMERA_WEB_IMAGE_TRIGGER, REQ_PERMISSION_EXT_STORAGE_WEB_IMAGE_TRIGGER)
}
