/*
 * Checks Android runtime permissions, requests the denied ones, and shows a toast or a dialog that
 * opens the app's settings page. All methods are stateless static helpers, and several overloads
 * take either an Activity or a Fragment. The usual order is: call a permissionCheck or
 * permissionListCheck overload, which may start an asynchronous request. When the system result
 * arrives, pass grantResults to verifyPermissions. If the permission is still denied, call
 * permissionNeedExplain to choose between a short rationale toast and the settings dialog.
 * isOverOs6 and isOverOs10 hold the API-level branches that the other methods share.
 */
package com.valmefen.library.openid

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtil {

    /**
     * 외부 저장소 권한 확인 여부
     *
     * @param context Context
     * @return 외부 저장소 권한 확인 결과
     */
    @SuppressLint("ObsoleteSdkInt")
    @JvmStatic
    fun isGrantedExternalStoragePermission(context: Context): Boolean {
        // Each flag is true when the permission is not granted, and also when the context is null,
        // because the Context overload returns false for null.
        val needWritePermission = !permissionCheck(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val needReadPermission = !permissionCheck(context, Manifest.permission.READ_EXTERNAL_STORAGE)

        // The rule depends on the API level. On API 29 and above, only read access must be
        // granted. Below it, both read and write must be granted. For example, with read granted
        // and write denied, API 29 returns true and API 28 returns false.
        return (!isOverOs10() && !(needWritePermission || needReadPermission)) || (isOverOs10() && !needReadPermission)
    }

    /**
     * 설정으로 이동하는 dialog
     *
     * @param activity       : Activity
     * @param permissionName : 필요한 권한의 text
     * @param requestCode    : 설정 화면 호출 시 사용할 request code
     */
    @JvmStatic
    fun moveSettingDialog(activity: Activity?, permissionName: String, requestCode: Int) {
        // A null or finishing activity shows nothing, so the dialog is never attached to a window
        // that is going away.
        if (activity != null && !activity.isFinishing) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setMessage("이 기능을 사용하려면 $permissionName 권한을 허용해야 합니다. 설정으로 이동하여 " + permissionName + "권한을 허용해주세요.")
                .setPositiveButton("설정으로 이동") { dialog, id ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package: URI makes the details screen open on this app rather than on a
                    // generic settings list.
                    intent.data = Uri.parse("package:${activity.packageName}")
                    // The settings result comes back to the activity's onActivityResult with this
                    // requestCode, where the caller can check the permission again.
                    activity.startActivityForResult(intent, requestCode)
                    dialog.dismiss()
                }
                .setNegativeButton("취소") { dialog, id ->
                    dialog.dismiss()
                }

            val dlg: AlertDialog = builder.create()
            dlg.show()
        }
    }

    /**
     * 권한 체크
     *
     * @param activity
     * @param permission     : 필요한 권한
     * @param requestCode    : 권한 승인 코드
     * @return boolean
     */
    @JvmStatic
    fun permissionCheck(activity: Activity?, permission: String, requestCode: Int): Boolean {
        // Starting at true means a null activity is reported as granted and no request is made.
        var permissionCheck = true
        if (activity != null) {
            // Below API 23, permissions are granted at install time, so there is nothing to check
            // or request.
            if (isOverOs6()) {
                permissionCheck = (ContextCompat.checkSelfPermission(activity, permission) ==
                        PackageManager.PERMISSION_GRANTED)
                if (!permissionCheck) {
                    // The request is asynchronous. This call returns false right away, and the
                    // user's answer arrives later in onRequestPermissionsResult under requestCode.
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                }
            } else {
                permissionCheck = true
            }
        }

        return permissionCheck
    }

    @JvmStatic
    fun permissionCheck(fragment: Fragment, permission: String, requestCode: Int): Boolean {
        var permissionCheck = false
        if (isOverOs6()) {
            // The fragment must be attached to an activity here, because the check runs against
            // fragment.activity.
            permissionCheck = (ContextCompat.checkSelfPermission(fragment.activity!!, permission) ==
                    PackageManager.PERMISSION_GRANTED)
            if (!permissionCheck) {
                // Requesting through the fragment sends the result to the fragment's own
                // onRequestPermissionsResult instead of the activity's.
                fragment.requestPermissions(arrayOf(permission), requestCode)
            }
        } else {
            permissionCheck = true
        }

        return permissionCheck
    }

    @JvmStatic
    fun permissionCheck(context: Context?, permission: String): Boolean {
        // Unlike the Activity overloads, which treat null as granted, a null context is reported
        // as not granted.
        if (context == null) {
            return false
        }

        var permissionCheck = false
        if (isOverOs6()) {
            permissionCheck = (ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED)
        } else {
            permissionCheck = true
        }

        return permissionCheck
    }

    /**
     * 권한 리스트 체크
     *
     * @param activity    : Activity
     * @param permissions : String[] 필요한 권한 리스트
     * @param requestCode : 권한 승인 코드
     * @return boolean
     */
    @JvmStatic
    fun permissionListCheck(activity: Activity?, permissions: Array<String>, requestCode: Int): Boolean {
        var permissionCheck = true
        if (activity != null) {
            if (isOverOs6()) {
                // Only the permissions not yet granted are kept. For example, with [CAMERA,
                // RECORD_AUDIO] and CAMERA already granted, the list becomes [RECORD_AUDIO].
                val denyPermissions = permissions
                    .toList()
                    .filter {
                        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                    }

                if (!denyPermissions.isEmpty()) {
                    // Only the denied subset is requested. The grantResults delivered later
                    // therefore cover that subset, not the full input array.
                    ActivityCompat.requestPermissions(activity, denyPermissions.toTypedArray(), requestCode)
                }

                // An empty input array, or one where everything is granted, yields true with no
                // request made.
                permissionCheck = denyPermissions.isEmpty()
            } else {
                permissionCheck = true
            }
        }

        return permissionCheck
    }

    @JvmStatic
    fun permissionListCheck(fragment: Fragment, permissions: Array<String>, requestCode: Int): Boolean {
        var permissionCheck = true
        // A detached fragment is reported as granted, and nothing is checked or requested.
        if (fragment.activity != null) {
            if (isOverOs6()) {
                val denyPermissions = permissions
                    .toList()
                    .filter {
                        ContextCompat.checkSelfPermission(
                            fragment.activity!!,
                            it
                        ) != PackageManager.PERMISSION_GRANTED
                    }

                if (!denyPermissions.isEmpty()) {
                    // The request goes through the fragment so that its own callback receives the
                    // subset's results with requestCode.
                    fragment.requestPermissions(denyPermissions.toTypedArray(), requestCode)
                }

                permissionCheck = denyPermissions.isEmpty()
            } else {
                permissionCheck = true
            }
        }

        return permissionCheck
    }

    /**
     * 권한 만족 체크
     *
     * @param grantResults
     * @return boolean
     */
    @JvmStatic
    fun verifyPermissions(grantResults: IntArray): Boolean {
        // An empty result array counts as failure, so a request that returns no results is never
        // treated as granted.
        if (grantResults.isEmpty()) {
            return false
        }

        // A single denied entry fails the whole set. For example, [GRANTED, DENIED] returns false.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * 기본 문구로 권한 설명 또는 설정 이동 팝업을 표시
     *
     * @param activity    : Activity
     * @param permission  : CAMERA, WRITE_EXTERNAL_STORAGE ...
     * @param requestCode : 설정 화면 호출 시 사용할 request code
     */
    @JvmStatic
    fun permissionNeedExplain(activity: Activity, permission: String, requestCode: Int) {
        // A true rationale means the permission can still be asked for in-app, so a toast is
        // enough. Otherwise the user is sent to settings, and that includes the case where the
        // permission was never requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, "이 작업을 수행하려면 권한을 허용해야 합니다.", Toast.LENGTH_SHORT).show()
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setMessage("이 기능을 사용하려면 해당 권한을 허용해야 합니다. 설정으로 이동하여 권한을 허용해주세요.")
                .setPositiveButton("설정으로 이동") { dialog, id ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    activity.startActivityForResult(intent, requestCode)
                    dialog.dismiss()
                }
                .setNegativeButton("취소") { dialog, id ->
                    dialog.dismiss()
                }

            val dlg: AlertDialog = builder.create()
            // Tapping outside does not close the dialog, so the user has to choose one of the two
            // buttons. Cancelling with the back key is not disabled here.
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
    }

    /**
     * shouldShowRequestPermissionRationale() === true
     *
     * @param activity           : Activity
     * @param permission         : CAMERA, WRITE_EXTERNAL_STORAGE ...
     * @param requestCode        : 설정으로 이동 후 돌아왔을때 permission을 항시 체크하는걸 방지하기 위해 requestcode를 전달받구
     * @param permissionNeedText : 왜 필수적으로 필요한지에 대한 설명
     * @param neverAskAgainText  : 환경설정에서 부여해야됨을 명시
     */
    @JvmStatic
    fun permissionNeedExplain(
        activity: Activity,
        permission: String,
        requestCode: Int,
        permissionNeedText: String?,
        neverAskAgainText: String?
    ): Boolean {
        // Returns true when the rationale toast was shown, meaning the caller may request again.
        // Returns false when the settings route was taken instead.
        return if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, permissionNeedText, Toast.LENGTH_SHORT).show()
            true
        } else {
            // If the activity is finishing, no dialog appears but false is still returned.
            if (!activity.isFinishing) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    .setMessage(neverAskAgainText)
                    .setPositiveButton("설정으로 이동") { dialog, id ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:${activity.packageName}")
                        // requestCode lets the caller's onActivityResult recognise the return from
                        // settings as distinct from other results.
                        activity.startActivityForResult(intent, requestCode)
                        dialog.dismiss()
                    }
                    .setNegativeButton("취소") { dialog, id ->
                        dialog.dismiss()
                    }

                val dlg: AlertDialog = builder.create()
                dlg.setCanceledOnTouchOutside(false)
                dlg.show()

            }

            false
        }
    }

    /**
     * @param activity    : Activity
     * @param permissions : String[] 필요한 권한 리스트
     * @return boolean
     */
    @JvmStatic
    fun permissionListCheck(activity: Activity?, permissions: Array<String>): Boolean {
        // This overload only queries: it never calls requestPermissions. It suits rechecking after
        // a return from settings.
        var permissionCheck = true
        if (activity != null) {
            if (isOverOs6()) {
                val denyPermissions = permissions
                    .toList()
                    .filter {
                        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                    }

                // Returns true only if every listed permission is granted. An empty array is also
                // true.
                permissionCheck = denyPermissions.isEmpty()
            } else {
                permissionCheck = true
            }
        }

        return permissionCheck
    }

    @JvmStatic
    fun permissionListCheck(fragment: Fragment, permissions: Array<String>): Boolean {
        var permissionCheck = true
        // As in the requesting variant, a detached fragment is reported as granted.
        if (fragment.activity != null) {
            if (isOverOs6()) {
                val denyPermissions = permissions
                    .toList()
                    .filter {
                        ContextCompat.checkSelfPermission(
                            fragment.activity!!,
                            it
                        ) != PackageManager.PERMISSION_GRANTED
                    }

                // Returns true only when no permission in the array is denied, and no request is
                // started.
                permissionCheck = denyPermissions.isEmpty()
            } else {
                permissionCheck = true
            }
        }

        return permissionCheck
    }

    /**
     * 권한 설명을 위한 팝업
     *
     * @param fragment           : Fragment
     * @param permission         : CAMERA, WRITE_EXTERNAL_STORAGE ...
     * @param requestCode        : 설정으로 이동 후 돌아왔을때 permission을 항시 체크하는걸 방지하기 위해 requestcode를 전달받구
     * @param permissionNeedText : 왜 필수적으로 필요한지에 대한 설명
     * @param neverAskAgainText  : 환경설정에서 부여해야됨을 명시
     */
    @JvmStatic
    fun permissionNeedExplain(
        fragment: Fragment,
        permission: String,
        requestCode: Int,
        permissionNeedText: String?,
        neverAskAgainText: String?
    ): Boolean {
        // Asks the fragment, which checks against its host activity, whether a rationale should be
        // shown for this permission.
        return if (fragment.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(fragment.context, permissionNeedText, Toast.LENGTH_SHORT).show()
            true
        } else {
            // The fragment must be attached here. A finishing host activity gets no dialog but
            // still returns false.
            if (!fragment.activity!!.isFinishing) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(fragment.activity!!)
                    .setMessage(neverAskAgainText)
                    .setPositiveButton("설정으로 이동") { dialog, id ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:${fragment.activity!!.packageName}")
                        // Starting settings through the fragment sends the result to the
                        // fragment's onActivityResult rather than the activity's.
                        fragment.startActivityForResult(intent, requestCode)
                        dialog.dismiss()
                    }
                    .setNegativeButton("취소") { dialog, id ->
                        dialog.dismiss()
                    }

                val dlg: AlertDialog = builder.create()
                dlg.setCanceledOnTouchOutside(false)
                dlg.show()

            }

            false
        }
    }

    /**
     * 커스터마이징된 OS 레벨이 아닌 AOSP의 정해진 버전의 OS 레벨을 기준으로 했을 때,
     * current OS가 Android 10 (API 29) 이상인지를 확인하는 함수.
     *
     * @return isOS10
     */
    @SuppressLint("ObsoleteSdkInt")
    internal fun isOverOs10(): Boolean {
        // Build.VERSION_CODES.Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * current OS가 Android 6.0 (API 23) 이상인지를 확인하는 함수.
     */
    @SuppressLint("ObsoleteSdkInt")
    internal fun isOverOs6(): Boolean {
        // Build.VERSION_CODES.M is API level 23, the first level with runtime permission prompts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
