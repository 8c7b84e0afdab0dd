package com.valmefen.library.cameraview.gallery;

/**
 * A folder of the device's media: its bucket id (null for the "all" entry), name, newest item's
 * path for a thumbnail, and item count.
 */
public class MediaStoreBucket {
    private final String mId;
    private final String mName;
    private String mThumbPath;
    private String mCount;

    public MediaStoreBucket(String id, String name, String thumbPath, String count) {
        mId = id;
        mName = name;
        mThumbPath = thumbPath;
        mCount = count;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public String getCount() {
        return mCount;
    }

    /**
     * Gives the "all" entry the thumbnail and count of the whole gallery.
     */
    public void setAllPhotoBucket(String thumbPath, String count) {
        mThumbPath = thumbPath;
        mCount = count;
    }
}
