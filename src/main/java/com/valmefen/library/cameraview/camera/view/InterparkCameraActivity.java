/*
 * Runs a photo or video capture flow without a layout of its own and returns the resulting file
 * path and URI to whoever started it. Builder packs the caller's flags into intent extras;
 * onCreate reads them, passes the app id to CaptureUtil and checks storage and camera permissions
 * under request code 16503. Once permission is granted, one of five CaptureUtil steps starts,
 * chosen by a fixed priority of flags. onActivityResult then acts as the flow's state machine:
 * each request code either starts the next CaptureUtil step or sets the result and finishes. A
 * denial leads to a settings dialog whose return, 16507, rechecks the same permissions.
 */
package com.valmefen.library.cameraview.camera.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valmefen.library.cameraview.util.CaptureUtil;
import com.valmefen.library.cameraview.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;

public class InterparkCameraActivity extends AppCompatActivity {

    /**
     * These keys name the intent extras that Builder writes and onCreate reads back.
     */
    public static final String DEFAULT_CAMERA = "default_camera";
    public static final String DEFAULT_RECORD = "default_record";
    public static final String DEFAULT_CROP = "default_crop";
    public static final String NO_CROP = "no_crop";
    public static final String NO_DELETE_PREVIOUS_FILE = "no_delete_previous_file";
    public static final String APP_ID = "app_id";
    public static final String SHOW_PREVIOUS_CROP = "is_show_previous_crop";

    public static final String IMAGE_PATH = "image_path";
    public static final String VIDEO_PATH = "image_path";
    public static final String IMAGE_URI = "image_uri";

    /**
     * Copied from the extras once in onCreate; they steer both the first step and the branches in
     * onActivityResult.
     */
    boolean defaultCamera, defaultRecord, defaultCrop, showPreviousCrop, noCrop, noDeletePreviousFile;
    private String appId, mTargetImagePath;

    /**
     * Stays filled until permissionAction clears it, so after a denial the 16507 recheck still
     * sees the storage and camera permissions.
     */
    private ArrayList<String> mPermissions = new ArrayList<>();
    public static class Builder {
        Context context;
        Intent intent;
        Fragment fragment = null;
        /**
         * Camera and crop flags are written as false up front; every other flag falls back to
         * false through getBooleanExtra when unset.
         */
        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, InterparkCameraActivity.class);
            intent.putExtra(DEFAULT_CAMERA, false);
            intent.putExtra(DEFAULT_CROP, false);
        }

        public Builder isDefaultCamera(boolean pIsDefaultCamera) {
            intent.putExtra(DEFAULT_CAMERA, pIsDefaultCamera);
            return this;
        }

        public Builder isDefaultCrop(boolean pIsDefaultCrop) {
            intent.putExtra(DEFAULT_CROP, pIsDefaultCrop);
            return this;
        }

        public Builder isDefaultVideoRecord(boolean pIsVideoRecord) {
            intent.putExtra(DEFAULT_RECORD, pIsVideoRecord);
            return this;
        }

        //기본 크롭 기능 사용하지 않음
        public Builder isNoCrop(boolean pNoCrop) {
            intent.putExtra(NO_CROP, pNoCrop);
            return this;
        }

        // 기존 촬영 사진 삭제 여부
        public Builder isNoDeletePreviousFile(boolean pNoDelete) {
            intent.putExtra(NO_DELETE_PREVIOUS_FILE, pNoDelete);
            return this;
        }

        // 기존 촬영 되어있는 이미지가 있을 경우 이미지를 보여줄 것인지?
        public Builder isShowPreviouscropImage(boolean pIsShowPreviouscropImage) {
            intent.putExtra(SHOW_PREVIOUS_CROP, pIsShowPreviouscropImage);
            return this;
        }

        // 빌드콘피그 어플리케이션 앱 아이디
        public Builder setBuildConfigAppId(String pAppId) {
            intent.putExtra(APP_ID, pAppId);
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * The result goes back to the fragment when one is set; otherwise context must be an
         * AppCompatActivity or the cast throws ClassCastException.
         */
        public void start(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                ((AppCompatActivity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Only 16503 triggers a step. showPreviousCrop wins over defaultRecord, which wins over the
     * camera choice; for example defaultCamera true, noDeletePreviousFile true and the rest false
     * reaches noDeleteTakeDefaultPhoto.
     */
    private void permissionAction(int requestCode) {
        mPermissions.clear();
        if(requestCode == 16503) {
            if(showPreviousCrop) {
                CaptureUtil.takePhotoCrop(this);
            } else if(defaultRecord) {
                CaptureUtil.takeDefaultVideoCapture(this);
            } else if (!defaultCamera) {
                CaptureUtil.takePhoto(this);
            } else if(!noDeletePreviousFile) {
                CaptureUtil.takeDefaultPhoto(this);
            } else {
                CaptureUtil.noDeleteTakeDefaultPhoto(this);
            }
        }
    }

    private void requestPermission(int requestCode){
        ActivityCompat.requestPermissions(this, mPermissions.toArray(new String[mPermissions.size()]), requestCode);
    }

    /**
     * The system prompt is skipped only when every listed permission is already granted; one
     * missing permission sends the whole list to requestPermission.
     */
    private void showPermission(int requestCode){
        boolean permissionYn = true;
        for(String permission : this.mPermissions){
            if(!(ContextCompat.checkSelfPermission(this, permission)==PackageManager.PERMISSION_GRANTED)){
                permissionYn = false;
                break;
            }
        }

        if(!permissionYn)
            requestPermission(requestCode);
        else
            permissionAction(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 16501: // 사진 촬영
                // With defaultCamera false, a good shot is resized, rotated and saved, then goes
                // to takePhotoCrop; a failure or cancel finishes without setting a result, so the
                // caller receives the default RESULT_CANCELED.
                if(!defaultCamera) {
                    if (resultCode == Activity.RESULT_OK) {
                        if(CaptureUtil.setResizeRotateAndSaveImageFile())
                            CaptureUtil.takePhotoCrop(this);
                        else
                            finish();
                    } else {
                        finish();
                    }
                } else {
                    // With the default camera, noCrop or a false defaultCrop returns the
                    // before-crop file directly as both a path and a file URI; only noCrop false
                    // with defaultCrop true starts takeDefaultPhotoCrop.
                    if(resultCode == Activity.RESULT_OK) {
                        if(!noCrop){
                            if(defaultCrop) {
                                CaptureUtil.takeDefaultPhotoCrop(this, CaptureUtil.mBeforePhotoCropFile.getAbsolutePath());
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(IMAGE_PATH, CaptureUtil.mBeforePhotoCropFile.getAbsolutePath());
                                intent.putExtra(IMAGE_URI, Uri.fromFile(new File(CaptureUtil.mBeforePhotoCropFile.getAbsolutePath())).toString());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(IMAGE_PATH, CaptureUtil.mBeforePhotoCropFile.getAbsolutePath());
                            intent.putExtra(IMAGE_URI, Uri.fromFile(new File(CaptureUtil.mBeforePhotoCropFile.getAbsolutePath())).toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else if(resultCode == Activity.RESULT_CANCELED) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
                break;
            case 16502: // 동영상 촬영
                // A recorded video returns the path of mVideoCaptureFile under the VIDEO_PATH key.
                if(resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(VIDEO_PATH, CaptureUtil.mVideoCaptureFile.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case 16504: // 크롭 화면
                // RESULT_OK and 15502 both reopen the crop screen, while 15503 retakes with the
                // default camera, deleting the previous file or not per noDeletePreviousFile.
                if(resultCode == Activity.RESULT_OK) {
                    CaptureUtil.takePhotoCrop(this);
                } else if(resultCode == 15502) { //앨범
                    CaptureUtil.takePhotoCrop(this);
                } else if(resultCode == 15503) { //카메라
                    if(!noDeletePreviousFile)
                        CaptureUtil.takeDefaultPhoto(this);
                    else
                        CaptureUtil.noDeleteTakeDefaultPhoto(this);
                } else {
                    finish();
                }
                break;
            case 16505: // 기본 크롭
                if (resultCode == Activity.RESULT_OK) {
                    // The path and URI arrive through the listener; a result is set only if the
                    // URI is non-null or the path is non-empty, and a null URI is stored as a null
                    // IMAGE_URI extra.
                    CaptureUtil.takeResult(this, new CaptureUtil.onTakePathListener() {
                        @Override
                        public void onComplete(String path, Uri uri) {
                            mTargetImagePath = path;
                            if (uri != null || !TextUtils.isEmpty(mTargetImagePath)) {
                                Intent intent = new Intent();
                                intent.putExtra(IMAGE_PATH, mTargetImagePath);
                                intent.putExtra(IMAGE_URI, uri != null ? uri.toString() : null);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                } else if(resultCode == 15502) { // 앨범
                    CaptureUtil.takePhotoCrop(this);
                } else if(resultCode == 15501) { // 카메라
                    CaptureUtil.takePhoto(this);
                } else{
                    finish();
                }
                break;
            case 16506: // 갤러리 선택
                // Any code other than RESULT_OK from the gallery pick ends the flow.
                if(resultCode == Activity.RESULT_OK) {
                    CaptureUtil.takePhotoCrop(this);
                } else {
                    finish();
                }
                break;
            case 16507: // 설정 화면에서 복귀
                // Rechecks the permissions from onCreate after the user returns from settings; any
                // still missing ends the activity, otherwise the step 16503 would have started
                // runs now.
                boolean permission = true;
                for(String checkPermission : this.mPermissions){
                    if(!(ContextCompat.checkSelfPermission(this, checkPermission)==PackageManager.PERMISSION_GRANTED)){
                        permission = false;
                        break;
                    }
                }
                if(!permission) {
                    finish();
                } else {
                    permissionAction(16503);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultCamera = getIntent().getBooleanExtra(DEFAULT_CAMERA, false);
        defaultRecord = getIntent().getBooleanExtra(DEFAULT_RECORD, false);
        defaultCrop = getIntent().getBooleanExtra(DEFAULT_CROP, false);
        showPreviousCrop = getIntent().getBooleanExtra(SHOW_PREVIOUS_CROP, false);
        noCrop = getIntent().getBooleanExtra(NO_CROP, false);
        noDeletePreviousFile = getIntent().getBooleanExtra(NO_DELETE_PREVIOUS_FILE, false);
        appId = getIntent().getStringExtra(APP_ID);
        // Set before any capture step starts; it is null when the caller never called
        // setBuildConfigAppId.
        CaptureUtil.setBuildConfigAppId(appId);
        this.mPermissions.add(PermissionUtil.getStoragePermission());
        this.mPermissions.add(Manifest.permission.CAMERA);
        // 16503 serves both as the permission request code and as the key permissionAction checks.
        showPermission(16503);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 16503:
                if (verifyPermissions(grantResults)) {
                    // Same priority of flags as in permissionAction, chosen only after every
                    // requested permission came back granted.
                    if(showPreviousCrop) {
                        CaptureUtil.takePhotoCrop(this);
                    } else if(defaultRecord) {
                        CaptureUtil.takeDefaultVideoCapture(this);
                    } else if (!defaultCamera) {
                        CaptureUtil.takePhoto(this);
                    } else if(!noDeletePreviousFile) {
                        CaptureUtil.takeDefaultPhoto(this);
                    } else {
                        CaptureUtil.noDeleteTakeDefaultPhoto(this);
                    }
                } else {
                    // Passing 16507 makes the return from settings land in the 16507 case of
                    // onActivityResult.
                    CaptureUtil.moveSettingDialog(this, "저장소 및 카메라", 16507);
                }
                break;
        }
    }

    /**
     * Below API 23 it returns true without checking. Otherwise the first missing permission
     * requests the whole array under pRequestCode and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean permissionListCheck(Activity pActivity, String[] pPermissionArry, int pRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : pPermissionArry) {
                int permissionResult = ContextCompat.checkSelfPermission(pActivity, permission);

                if ( permissionResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(pActivity, pPermissionArry, pRequestCode);
                    return false;
                }
            }
        }

        return true;
    }

    public boolean verifyPermissions(int[] grantResults) { // 권한은 배열로 들어옴
        // An empty array, as delivered when a request is interrupted, counts as denied.
        if(grantResults.length < 1) {
            return false;
        }

        // For example {GRANTED, DENIED} stops at the second entry and returns false.
        for(int result : grantResults) { // for in문으로 배열의 갯수만큼 돌아감
            if(result != PackageManager.PERMISSION_GRANTED) {
                return false; // 하나라도 권한이 없을 경우 false;
            }
        }
        return true;
    }
}
