package com.valmefen.library.cameraview.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * The MediaStore tables and columns the gallery reads.
 */
public class MediaStoreCursorHelper {

    public static final Uri MEDIA_PHOTO_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri MEDIA_VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PHOTOS_PROJECTION = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID};

    /**
     * The column a grid item is read from: the id (for a content URI) from Android 10, where files
     * are no longer read by path, the file path before.
     */
    public static String getMediaColumn(boolean isVideo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.MediaColumns._ID : MediaStore.MediaColumns.DATA;
    }

    /**
     * The content URI of the newest image, or null when there is none.
     */
    public static Uri getLeastImageUri(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MEDIA_PHOTO_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, null, null, "date_added desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MEDIA_PHOTO_CONTENT_URI, cursor.getLong(0));
            }
        }
        return null;
    }

    /**
     * A URI to open path with: path itself when it is a content URI, else the file's URI.
     */
    public static Uri getImageUri(Context context, String path) {
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
