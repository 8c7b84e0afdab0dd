/*
 * Shows the photo stored in CaptureUtil.mBeforePhotoCropFile in a crop view and reports the user's
 * choice back to the caller through result codes. onCreate binds the views and decodes that file
 * only while both storage and camera permissions are held; otherwise it returns RESULT_CANCELED at
 * once. onResume refreshes the gallery button thumbnail from MediaStoreCursorHelper. Confirm
 * writes a screenshot of the crop view and the cropped bitmap through CaptureUtil; camera and
 * close return 15501. The gallery button starts a picker whose result, 16506, replaces the
 * before-crop file and returns 15502.
 */
package com.valmefen.library.cameraview.camera.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.camera.cropwindow.CropImageView;
import com.valmefen.library.cameraview.gallery.MediaStoreCursorHelper;
import com.valmefen.library.cameraview.util.CaptureUtil;
import com.valmefen.library.cameraview.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    final static String TAG = ImageCropActivity.class.getSimpleName();

    CropImageView cropImageView;
    /**
     * croppedBitmap first holds the source decoded in onCreate and is replaced by the cropped
     * result on confirm.
     */
    Bitmap croppedBitmap, screenShotBitmap;
    ImageView confirmButton, searchInfoButton, cameraButton, galleryButton;
    TextView closeTextView;

    /**
     * All five controls share onClick, which dispatches on the view id.
     */
    private void setClickListener(){
        confirmButton.setOnClickListener(this);
        searchInfoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeTextView.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    // 갤러리 뷰 설정
    private void setGalleryView(){
        // The gallery button is clickable only when a URI comes back, so with no image found the
        // picker cannot be opened from it.
        Uri uri = MediaStoreCursorHelper.getLeastImageUri(getApplicationContext());
        if (uri != null) {
            Glide.with(this)
                    .load(uri)
                    .into(galleryButton);
            galleryButton.setClickable(true);
        } else {
            galleryButton.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16506: gallery pick result
        if (requestCode == 16506 && resultCode == Activity.RESULT_OK) {
            // Only a list of exactly one path is used; any other size yields an empty path and the
            // result is ignored.
            ArrayList<String> pathList = data.getStringArrayListExtra("single_pick_data");
            String targetPath = (pathList.size() == 1) ? pathList.get(0) : "";

            if (!TextUtils.isEmpty(targetPath)) {
                File tempFile = new File(targetPath);

                // Copying onto mBeforePhotoCropFile puts the picked image at the same path
                // onCreate decodes from.
                if (tempFile.exists() && CaptureUtil.copyFile(tempFile, CaptureUtil.mBeforePhotoCropFile)) {
                    // Compressing at JPEG quality 100 over the same file stores the bitmap from
                    // getRotationBitmap in place of the raw copy.
                    Bitmap rotateBitmap = CaptureUtil.getRotationBitmap(CaptureUtil.mBeforePhotoCropFile.getAbsolutePath());

                    try {
                        OutputStream out = new FileOutputStream(CaptureUtil.mBeforePhotoCropFile);
                        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        // 15502 tells the caller a gallery image now sits in the before-crop file;
                        // on an exception the activity stays open and only shows a toast.
                        setResult(15502);
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "이미지를 가져오는데 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_confirm){
            // Disabling confirm first keeps a second tap from repeating both writes before finish
            // takes effect.
            confirmButton.setClickable(false);
            screenShotBitmap = cropImageView.getScreenShotBitmap();
            // A failed screenshot write sets RESULT_CANCELED, but the crop write below always sets
            // the code again, so only the crop write decides the final result.
            if(!CaptureUtil.writeCropScreenShotFile(screenShotBitmap, CaptureUtil.mCropScreenShotFile)) {
                setResult(Activity.RESULT_CANCELED);
            }
            croppedBitmap = cropImageView.getCroppedImage();
            if(CaptureUtil.writeCropImage(croppedBitmap, CaptureUtil.mPhotoFile, getApplicationContext())) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else if(v.getId() == R.id.iv_image_search_info_dialog){
            ImageSearchInfoDialogFragment dialog = new ImageSearchInfoDialogFragment();
            // The framework fragment manager is used because the dialog extends
            // android.app.DialogFragment.
            dialog.show(getFragmentManager(), TAG);
        } else if(v.getId() == R.id.iv_camera){
            // Camera and close both return 15501, so the caller cannot tell them apart.
            setResult(15501);
            finish();
        } else if(v.getId() == R.id.tv_close) {
            setResult(15501);
            finish();
        } else if(v.getId() == R.id.iv_search_gallery) {
            CaptureUtil.imagePickFromGallery(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_image_crop_lib);

        cropImageView = (CropImageView) findViewById(R.id.v_crop);
        confirmButton = (ImageView) findViewById(R.id.iv_confirm);
        searchInfoButton = (ImageView) findViewById(R.id.iv_image_search_info_dialog);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        closeTextView = (TextView) findViewById(R.id.tv_close);
        galleryButton = (ImageView) findViewById(R.id.iv_search_gallery);

        setClickListener();

        if(PermissionUtil.permissionCheck(this, PermissionUtil.getStoragePermission()) && PermissionUtil.permissionCheck(this, Manifest.permission.CAMERA)) {
            croppedBitmap = BitmapFactory.decodeFile(CaptureUtil.mBeforePhotoCropFile.getAbsolutePath());
            cropImageView.setImageBitmap(croppedBitmap);
            cropImageView.setRectVisible(true);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running this on every resume lets the thumbnail pick up images added while the picker or
        // another app was in front.
        setGalleryView();
    }
}
