package com.valmefen.library.cameraview.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Permission checks of the camera and gallery screens.
 */
public class PermissionUtil {

    /**
     * The permission that lets the screens read the device's images: READ_MEDIA_IMAGES from
     * Android 13, READ_EXTERNAL_STORAGE before.
     */
    public static String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Whether permission is granted; false for a null context.
     */
    public static boolean permissionCheck(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
