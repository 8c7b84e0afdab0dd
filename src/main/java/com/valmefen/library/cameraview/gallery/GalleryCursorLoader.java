/*
 * Runs the gallery's MediaStore query on the loader's background thread. When filtering is on, it
 * copies into an in-memory cursor only the rows whose file path exists on disk, and closes the
 * original.
 */
package com.valmefen.library.cameraview.gallery;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import java.io.File;

/**
 * The gallery's MediaStore query. With existingFilesOnly, rows whose file is gone are left out.
 */
public class GalleryCursorLoader extends CursorLoader {
    private final boolean mExistingFilesOnly;

    public GalleryCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean existingFilesOnly) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mExistingFilesOnly = existingFilesOnly;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // The original cursor comes back untouched when filtering is off, the query gave no
        // cursor, or the projection lacks the file path column, since there is then nothing to
        // check.
        if (!mExistingFilesOnly || cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
            return cursor;
        }
        MatrixCursor existing = new MatrixCursor(cursor.getColumnNames());
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            if (cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).exists()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Every value is copied as a string, keeping the original column names and
                    // order.
                    row[i] = cursor.getString(i);
                }
                existing.addRow(row);
            }
        }
        // The source is closed here because only the copy goes back to the loader.
        cursor.close();
        return existing;
    }
}
