package com.valmefen.library.cameraview.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.valmefen.library.cameraview.camera.view.ImageCropActivity;
import com.valmefen.library.cameraview.gallery.MediaStoreCursorHelper;
import com.valmefen.library.cameraview.gallery.view.InterparkGalleryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Photo and file helpers of the camera and gallery screens, and of the app that takes their results.
 */
public class CaptureUtil {

    /**
     * Files of the capture flows, in the cache folder CAPTURE_DIR that the FileProvider shares
     * (res/xml/cameraview_file_paths.xml). The names are fixed, so a later screen finds the file an
     * earlier one wrote; initFiles sets them before any flow starts.
     */
    public static File mBeforePhotoCropFile, mVideoCaptureFile, mCropScreenShotFile, mPhotoFile;

    private static final String CAPTURE_DIR = "capture";
    private static final int MAX_IMAGE_SIZE = 1280;

    private static String sAppId;

    public interface onTakePathListener {
        void onComplete(String path, Uri uri);
    }

    /**
     * The host app's application id; the FileProvider authority is "<appId>.fileprovider".
     */
    public static void setBuildConfigAppId(String appId) {
        sAppId = appId;
    }

    private static String getAuthority(Context context) {
        return (sAppId != null ? sAppId : context.getPackageName()) + ".fileprovider";
    }

    private static void initFiles(Context context) {
        File dir = new File(context.getCacheDir(), CAPTURE_DIR);
        dir.mkdirs();
        mBeforePhotoCropFile = new File(dir, "before_crop.jpg");
        mPhotoFile = new File(dir, "photo.jpg");
        mCropScreenShotFile = new File(dir, "crop_screenshot.jpg");
        mVideoCaptureFile = new File(dir, "video.mp4");
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Starts an app of the device for action, writing to output through the FileProvider.
     */
    private static void startCapture(Activity activity, String action, File output, int requestCode) {
        Uri uri = FileProvider.getUriForFile(activity, getAuthority(activity), output);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The system camera writing mBeforePhotoCropFile (16501); the caller resizes and crops the
     * result.
     */
    public static void takePhoto(Activity activity) {
        takeDefaultPhoto(activity);
    }

    /**
     * The system camera writing mBeforePhotoCropFile (16501), after deleting the previous photo.
     */
    public static void takeDefaultPhoto(Activity activity) {
        initFiles(activity);
        mBeforePhotoCropFile.delete();
        startCapture(activity, MediaStore.ACTION_IMAGE_CAPTURE, mBeforePhotoCropFile, 16501);
    }

    /**
     * As takeDefaultPhoto, keeping the previous photo until the camera overwrites it.
     */
    public static void noDeleteTakeDefaultPhoto(Activity activity) {
        initFiles(activity);
        startCapture(activity, MediaStore.ACTION_IMAGE_CAPTURE, mBeforePhotoCropFile, 16501);
    }

    /**
     * The system video recorder writing mVideoCaptureFile (16502).
     */
    public static void takeDefaultVideoCapture(Activity activity) {
        initFiles(activity);
        mVideoCaptureFile.delete();
        startCapture(activity, MediaStore.ACTION_VIDEO_CAPTURE, mVideoCaptureFile, 16502);
    }

    /**
     * The library's crop screen on mBeforePhotoCropFile (16504).
     */
    public static void takePhotoCrop(Activity activity) {
        initFiles(activity);
        activity.startActivityForResult(new Intent(activity, ImageCropActivity.class), 16504);
    }

    /**
     * The system crop (16505) of the image at path (a file path or a content URI), writing
     * mPhotoFile. A file is first copied to mBeforePhotoCropFile, which the FileProvider shares.
     */
    public static void takeDefaultPhotoCrop(Activity activity, String path) {
        initFiles(activity);
        Uri source;
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            source = Uri.parse(path);
        } else {
            File file = new File(path);
            if (!file.getAbsolutePath().equals(mBeforePhotoCropFile.getAbsolutePath())) {
                copyFile(file, mBeforePhotoCropFile);
            }
            source = FileProvider.getUriForFile(activity, getAuthority(activity), mBeforePhotoCropFile);
        }
        mPhotoFile.delete();
        Uri output = FileProvider.getUriForFile(activity, getAuthority(activity), mPhotoFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        ClipData clipData = ClipData.newRawUri(null, source);
        clipData.addItem(new ClipData.Item(output));
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 16505);
    }

    /**
     * The library's gallery for one image (16506); its result holds the path under
     * single_pick_data.
     */
    public static void imagePickFromGallery(Activity activity) {
        new InterparkGalleryActivity.Builder(activity)
                .multiPic(false)
                .setLimitPickCount(1)
                .setBuildConfigAppId(sAppId)
                .start(16506);
    }

    /**
     * Gives the cropped image mPhotoFile with its file URI, or nulls when the crop wrote nothing.
     */
    public static void takeResult(Activity activity, onTakePathListener listener) {
        initFiles(activity);
        if (mPhotoFile.length() > 0) {
            listener.onComplete(mPhotoFile.getAbsolutePath(), Uri.fromFile(mPhotoFile));
        } else {
            listener.onComplete(null, null);
        }
    }

    /**
     * Turns mBeforePhotoCropFile upright, scales it to at most MAX_IMAGE_SIZE on its longer side
     * and saves it back as JPEG. False when it cannot be read or written.
     */
    public static boolean setResizeRotateAndSaveImageFile() {
        Bitmap bitmap = getRotationBitmap(mBeforePhotoCropFile.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        float scale = (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return writeJpeg(bitmap, mBeforePhotoCropFile);
    }

    /**
     * A dialog that leads to the app's settings page, opened for requestCode.
     */
    public static void moveSettingDialog(final Activity activity, String permissionName, final int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage("이 기능을 사용하려면 " + permissionName + " 권한을 허용해야 합니다. 설정으로 이동하여 " + permissionName + " 권한을 허용해주세요.")
                    .setPositiveButton("설정으로 이동", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestCode);
                        dialog.dismiss();
                    })
                    .setNegativeButton("취소", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source)) {
            return copyStream(in, target);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyStream(InputStream in, File target) {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The image at path, turned as its EXIF orientation says; null when it cannot be decoded.
     */
    public static Bitmap getRotationBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeCropScreenShotFile(Bitmap bitmap, File file) {
        return writeJpeg(bitmap, file);
    }

    public static boolean writeCropImage(Bitmap bitmap, File file, Context context) {
        return writeJpeg(bitmap, file);
    }

    /**
     * The device's images, newest first.
     */
    public static Cursor getImageCursor(Context context) {
        return context.getContentResolver().query(MediaStoreCursorHelper.MEDIA_PHOTO_CONTENT_URI, MediaStoreCursorHelper.PHOTOS_PROJECTION, null, null, "date_added desc");
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Copies the content at uri to its temp cache file (getTempCacheFile); null when it cannot.
     */
    public static File copyFileFromUri(Context context, Uri uri, boolean isVideo) {
        String fileName = getFileNameFromUri(context, uri);
        if (fileName == null) {
            return null;
        }
        File file = getTempCacheFile(context, fileName, isVideo);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && copyStream(in, file) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file path MediaStore holds for uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A running time as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String convertMillisecond(long millisecond) {
        long seconds = millisecond / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The display name of the content at uri, else the last segment of uri.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    /**
     * Where copyFileFromUri keeps a picked image or video of that name.
     */
    public static File getTempCacheFile(Context context, String fileName, boolean isVideo) {
        File dir = new File(context.getCacheDir(), isVideo ? "gallery_video" : "gallery_image");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Saves bitmap as a JPEG in the capture cache folder and gives its FileProvider URI for the app
     * appId, or null when it cannot be written.
     */
    public static Uri convertBitmapToCacheFileUri(Context context, String appId, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), CAPTURE_DIR);
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        if (!writeJpeg(bitmap, file)) {
            return null;
        }
        return FileProvider.getUriForFile(context, appId + ".fileprovider", file);
    }

    /**
     * The file at path, as Base64 with no line breaks, ready to hand to a page.
     */
    public static String convertFilePathToBase64(Context context, String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    /**
     * Deletes the file at path when it is a copy kept in cacheDir; files elsewhere are the user's and stay.
     */
    public static void deleteCacheFile(File cacheDir, String path) {
        File file = new File(path);
        if (cacheDir != null && file.getAbsolutePath().startsWith(cacheDir.getAbsolutePath())) {
            file.delete();
        }
    }
}
