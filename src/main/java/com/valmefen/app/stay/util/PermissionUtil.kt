/*
 * Runtime-permission helpers for activities. Each check returns true when the OS is below
 * Marshmallow or the permissions are already granted. Otherwise it calls
 * ActivityCompat.requestPermissions and returns false, so the caller must continue in
 * onRequestPermissionsResult, where isAllGranted can judge the grant array. The camera and storage
 * variants pick permission sets by SDK level and then delegate to the array overload.
 * checkFileChooserPermission works differently: when a rationale is due, it shows the settings
 * dialog from showPermissionRequestSettingAlert instead of requesting again.
 */
package com.valmefen.app.stay.util

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.annotation.NonNull
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.valmefen.app.stay.widget.AlertDialogFragment

object PermissionUtil {
    /**
     * Request codes let callers tell which request a permission result belongs to; each check
     * method passes its caller's code straight to requestPermissions.
     */
    const val PERMISSION_PHONE_STATE = 617 //전화
    const val PERMISSION_SEND_PICTURE = 43 //사진전송
    const val PERMISSION_LOCATION = 44 //위치정보
    const val REQ_CODE_FILE_CHOOSER = 6991
    /**
     * checkFileChooserPermission always requests with this code, so its results must be matched
     * against it.
     */
    const val REQ_PERMISSION_FILE_CHOOSER = 6992

    @JvmStatic
    fun isCheckPermission(activity: Activity?, permissionStr: Array<String>, requestCode: Int): Boolean {
        if (activity == null) return false
        if (permissionStr.isEmpty()) return true
        // 마시멜로 미만이면 권한 체크 안함. (앱 설치시 모든 권한 사용 가능(AOS설정에서))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        // Granted entries are counted and denied ones collected. For example, with CAMERA granted
        // and READ_EXTERNAL_STORAGE denied, the count is 1 of 2, only READ_EXTERNAL_STORAGE is
        // requested, and the method returns false.
        var checkRequestCount = 0
        val requestArrayList = ArrayList<String>()

        for (str in permissionStr) {
            if (ContextCompat.checkSelfPermission(activity, str) == PackageManager.PERMISSION_GRANTED)
                checkRequestCount++
            else
                requestArrayList.add(str)
        }

        // True only when every entry was already granted; even one denial means a request is made
        // and false is returned.
        if (checkRequestCount == permissionStr.size) return true

        if (requestArrayList.size != 0) {
            val strings = requestArrayList.toTypedArray()
            ActivityCompat.requestPermissions(activity, strings, requestCode)
        }
        return false
    }

    @JvmStatic
    fun isCheckPermission(activity: Activity?, permissionStr: String, requestCode: Int): Boolean {
        if (activity == null) return false
        if (permissionStr.isEmpty()) return true
        // 마시멜로 미만이면 권한 체크 안함. (앱 설치시 모든 권한 사용 가능(AOS설정에서))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (ContextCompat.checkSelfPermission(activity, permissionStr) == PackageManager.PERMISSION_GRANTED)
            return true
        else {
            ActivityCompat.requestPermissions(activity, arrayOf(permissionStr), requestCode)
            return false
        }
    }

    @JvmStatic
    fun isCheckCameraPermission(activity: Activity?, requestCode: Int): Boolean {
        if (activity == null) return false
        val permissionStrings =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                arrayOf(Manifest.permission.CAMERA)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                null
            }
        if (permissionStrings == null || permissionStrings.isEmpty()) return true
        return isCheckPermission(activity, permissionStrings, requestCode)
    }

    @JvmStatic
    fun isCheckExternalStoragePermission(activity: Activity?, requestCode: Int): Boolean {
        if (activity == null) return false
        val permissionStrings =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                null
            }
        if (permissionStrings == null || permissionStrings.isEmpty()) return true
        return isCheckPermission(activity, permissionStrings, requestCode)
    }

    @JvmStatic
    fun isCheckLocationPermission(activity: Activity?, requestCode: Int): Boolean {
        if (activity == null) return false
        return isCheckPermission(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
    }

    @JvmStatic
    fun checkFileChooserPermission(activity: Activity?): Boolean {
        if (activity == null) return false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  // 28 이상 업로드할 때 외부저장소 권한 확인
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showExternalStoragePermissionSettingAlert(activity)
                } else {
                    ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQ_PERMISSION_FILE_CHOOSER)
                }
                return false
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23이상 업로드할 때 외부저장소 권한 확인
            // From M through O, a missing read or write grant triggers the flow, and both
            // permissions are requested together.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showExternalStoragePermissionSettingAlert(activity)
                } else {
                    ActivityCompat.requestPermissions(activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_PERMISSION_FILE_CHOOSER)
                }
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun isAllGranted(@NonNull grantResults: IntArray): Boolean {
        if (!grantResults.isEmpty()) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    @JvmStatic
    fun showCameraPermissionSettingAlert(activity: Activity?) {
        // Uses the shared settings dialog, with this label placed before its fixed suffix text.
        showPermissionRequestSettingAlert(activity, "카메라")
    }

    @JvmStatic
    fun showExternalStoragePermissionSettingAlert(activity: Activity?) {
        showPermissionRequestSettingAlert(activity, "사진 및 동영상을 첨부하기 위해서는 저장공간")
    }

    @JvmStatic
    fun showPermissionRequestSettingAlert(activity: Activity?, permissionMsg: String) {
        if (activity != null && !activity.isFinishing) {
            if ((activity as? FragmentActivity)?.getSupportFragmentManager() != null
                && ((activity as FragmentActivity).getSupportFragmentManager()).isDestroyed() == false){
                val dialog = AlertDialogFragment(
                    permissionMsg + " 접근 권한이 필요합니다.\n설정으로 이동하시겠습니까?",
                    "설정으로 이동", DialogInterface.OnClickListener { _, _ ->
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
                    },
                    "취소", DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    })
                // Lets the user close the dialog without choosing either button.
                dialog.isCancelable = true
                // The class name serves as the fragment tag for this dialog.
                dialog.show((activity as FragmentActivity).getSupportFragmentManager(), PermissionUtil::class.java.name)
            }
        }
    }
}
