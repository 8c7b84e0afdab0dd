/*
 * Queries one MediaStore table (images or videos, by the flag) newest first, and folds the rows
 * into buckets on a worker thread. It then passes the list to the listener on the main thread.
 * Each bucket keeps the name and path of the first row seen for it, so its thumbnail is its newest
 * item. The "all" entry takes the very first row's path and the total row count.
 */
package com.valmefen.library.cameraview.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.valmefen.library.cameraview.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the buckets (folders) of the device's images or videos off the main thread and hands them
 * to the listener on it: first the "all" entry (id null), then each bucket, the one with the newest
 * item first.
 */
public class MediaStoreBucketsAsyncTask extends AsyncTask<Void, Void, List<MediaStoreBucket>> {

    public interface MediaStoreBucketsResultListener {
        void onBucketsLoaded(List<MediaStoreBucket> buckets);
    }

    /**
     * Rows are read by position: 0 is the bucket id, 1 its name, 2 the file path.
     */
    private static final String[] BUCKET_PROJECTION = {"bucket_id", "bucket_display_name", MediaStore.MediaColumns.DATA};

    private final Context mContext;
    private final MediaStoreBucketsResultListener mListener;
    private final boolean mIsVideo;

    /**
     * Only the application context is kept, which is enough for the content resolver and string
     * resources.
     */
    public static void execute(Context context, MediaStoreBucketsResultListener listener, boolean isVideo) {
        new MediaStoreBucketsAsyncTask(context.getApplicationContext(), listener, isVideo).execute();
    }

    private MediaStoreBucketsAsyncTask(Context context, MediaStoreBucketsResultListener listener, boolean isVideo) {
        mContext = context;
        mListener = listener;
        mIsVideo = isVideo;
    }

    @Override
    protected List<MediaStoreBucket> doInBackground(Void... params) {
        // Insertion order is kept, and rows arrive newest first, so a bucket enters the map at its
        // newest item.
        Map<String, String[]> buckets = new LinkedHashMap<>(); // id -> name, thumbnail, count
        String allThumbPath = null;
        int allCount = 0;
        try (Cursor cursor = mContext.getContentResolver().query(mIsVideo ? MediaStoreCursorHelper.MEDIA_VIDEO_CONTENT_URI : MediaStoreCursorHelper.MEDIA_PHOTO_CONTENT_URI,
                BUCKET_PROJECTION, null, null, "date_added desc")) {
            // With no cursor the loop is skipped, and only the "all" entry is returned, with a
            // null thumbnail and count "0".
            while (cursor != null && cursor.moveToNext()) {
                if (allCount++ == 0) {
                    allThumbPath = cursor.getString(2);
                }
                String[] bucket = buckets.get(cursor.getString(0));
                if (bucket == null) {
                    buckets.put(cursor.getString(0), new String[]{cursor.getString(1), cursor.getString(2), "1"});
                } else {
                    // Counts are held as strings: a third row of the same bucket turns "2" into
                    // "3".
                    bucket[2] = String.valueOf(Integer.parseInt(bucket[2]) + 1);
                }
            }
        }
        List<MediaStoreBucket> result = new ArrayList<>();
        result.add(new MediaStoreBucket(null, mContext.getString(mIsVideo ? R.string.cameraview_gallery_all_videos : R.string.cameraview_gallery_all), allThumbPath, String.valueOf(allCount)));
        for (Map.Entry<String, String[]> bucket : buckets.entrySet()) {
            result.add(new MediaStoreBucket(bucket.getKey(), bucket.getValue()[0], bucket.getValue()[1], bucket.getValue()[2]));
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<MediaStoreBucket> buckets) {
        // Runs on the main thread, so the listener can update views directly.
        mListener.onBucketsLoaded(buckets);
    }
}
