package com.valmefen.library.cameraview.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Photo and file helpers of the camera and gallery screens, and of the app that takes their results.
 */
public class CaptureUtil {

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
