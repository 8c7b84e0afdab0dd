package com.valmefen.app.stay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.record.RecordMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base dialog for picking an image from the gallery or camera. Subclasses supply the select and
 * preview dialogs and the target. A picked image is downsampled, written as JPEG to a new file
 * (a camera image over its own file) and previewed.
 */
public abstract class MediaImageBaseDialogFragment extends DialogFragment {

    private static final String LOG_TAG = MediaImageBaseDialogFragment.class.getName();

    /**
     * onActivityResult only reacts to these codes, so subclasses must start their intents with
     * them.
     */
    public static final int REQ_CODE_PICK_GALLERY = 60001;
    public static final int REQ_CODE_PICK_CAMERA = 60002;

    protected RecordMedia record;
    protected String mCurrentPhotoPath;
    protected final int SAMPLING_WIDTH = 2560;
    protected final int SAMPLING_HEIGHT = 1440;
    protected Object target;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getSelectDialog();
    }

    public abstract void setTarget(Object target);

    protected abstract AlertDialog getPreviewDialog();

    protected abstract AlertDialog getSelectDialog();




    /**
     * Returns a power of two. Example for 4000x3000 with a 2560x1440 target: the halves are
     * 2000x1500, and 2000 is not above 2560, so the first loop stays at 1. In the pixel check,
     * 12,000,000 is above 2560*1440*2 = 7,372,800, so the size doubles to 2 and the total becomes
     * 6,000,000, which stops the loop. The result is 2. Each doubling halves the pixel count here,
     * although decoding cuts it by four, so this step overshoots on the safe side.
     */
    protected static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;

        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // 실제 이미지 크기를 요청된 너비와 높이 둘 다 큰(크기를 재조정 할 때 작은 변을 쫓는)
            // 가장 많이 줄어든 해상도를 가진 2의 승수를 구한다.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (((halfHeight / sampleSize) > reqHeight)
                    && ((halfWidth / sampleSize) > reqWidth)) {
                sampleSize *= 2;
            }

            // 그리고 메모리에 oom이 뜨는 것을 방지하기 위한 안정성을 더하기위한 다음을 포함한다.
            // 너비(대체로 높이도)의 2배 정도인 픽셀 수를 요구한다.

            long totalPixels = (width * height) / sampleSize;
            long reqTotalPixels = (reqWidth * reqHeight) * 2;
            while (totalPixels > reqTotalPixels) {
                sampleSize *= 2;
                totalPixels /= 2;
            }
        }

        return sampleSize;
    }

    protected static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

        // 크기만 읽기위한 구현
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth/outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // inSampleSize를 구하기 위해 방금 위에서 구한 이미지 크기를 사용합니다.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 마침내 읽은 결과 비트맵을 반환합니다.
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded; callers then show the failure text.
        return BitmapFactory.decodeFile(imagePath, options);

    }

    /**
     * Creates a uniquely named .jpg in the public Pictures directory and records its path. The
     * camera result decodes mCurrentPhotoPath, so this must run before the camera is launched.
     */
    protected File getTempImageFile() throws IOException {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        File imageFile = File.createTempFile(timeStamp, ".jpg", mediaStorageDir);
        mCurrentPhotoPath = imageFile.getAbsolutePath();

        return imageFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap sampledBitmap;
        View previewImage;
        // Cancelled or failed results produce no preview.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQ_CODE_PICK_GALLERY:
                    // Maps the content URI to a file path through the DATA column and reads the
                    // first row only. No cursor or no row leaves no path, and the preview shows the
                    // failure text.
                    Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    mCurrentPhotoPath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        mCurrentPhotoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    sampledBitmap = decodeSampledBitmapFromFile(mCurrentPhotoPath, SAMPLING_WIDTH, SAMPLING_HEIGHT); // 이미지 표시

                    if (sampledBitmap != null) {
                        try {
                            // Writes the downsampled JPEG at quality 100 to a new file, whose path
                            // replaces mCurrentPhotoPath; the picked original is kept.
                            File outFile = getTempImageFile();
                            FileOutputStream out = new FileOutputStream(outFile);
                            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (sampledBitmap != null) {
                        previewImage = new ImageView(getActivity());
                        ((ImageView)previewImage).setImageBitmap(sampledBitmap);
                    } else {
                        previewImage = new TextView(getActivity());
                        ((TextView)previewImage).setText(R.string.media_msg_image_preview_fail);
                        ((TextView)previewImage).setTextSize(16);
                        ((TextView)previewImage).setPadding(15, 15, 15, 15);
                        ((TextView)previewImage).setGravity(Gravity.CENTER);
                    }

                    AlertDialog previewDialog = getPreviewDialog();
                    previewDialog.setView(previewImage);
                    previewDialog.show();

                    break;

                case REQ_CODE_PICK_CAMERA:
                    // The camera wrote to the path recorded by getTempImageFile, which is decoded
                    // here.
                    sampledBitmap = decodeSampledBitmapFromFile(mCurrentPhotoPath, SAMPLING_WIDTH, SAMPLING_HEIGHT); // 이미지 표시

                    if (sampledBitmap != null) {
                        try {
                            File outFile = new File(mCurrentPhotoPath);
                            FileOutputStream out = new FileOutputStream(outFile);
                            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (sampledBitmap != null) {
                        previewImage = new ImageView(getActivity());
                        ((ImageView)previewImage).setImageBitmap(sampledBitmap);
                    } else {
                        previewImage = new TextView(getActivity());
                        ((TextView)previewImage).setText(R.string.media_msg_image_preview_fail);
                        ((TextView)previewImage).setTextSize(16);
                        ((TextView)previewImage).setPadding(15, 15, 15, 15);
                        ((TextView)previewImage).setGravity(Gravity.CENTER);
                    }

                    previewDialog = getPreviewDialog();
                    previewDialog.setView(previewImage);
                    previewDialog.show();

                    break;

                default:
                    break;
            }
        }
    }
}
