/*
 * Binds a list of MediaStoreBucket values to list rows. It reuses row views and loads each
 * thumbnail from its path with Glide.
 */
package com.valmefen.library.cameraview.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.MediaStoreBucket;

import java.util.List;

/**
 * Rows of the bucket list: thumbnail, name and item count of each bucket.
 */
public class UserBucketAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Held by reference, so later changes to the list show only after the adapter is told of them.
     */
    private final List<MediaStoreBucket> mBuckets;

    public UserBucketAdapter(Context context, List<MediaStoreBucket> buckets) {
        mContext = context;
        mBuckets = buckets;
    }

    @Override
    public int getCount() {
        return mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row has its name, count and image set again below, so no text from its last
        // bucket remains.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.gallery_item_bucket_lib, parent, false);
        MediaStoreBucket bucket = mBuckets.get(position);
        ((TextView) view.findViewById(R.id.tv_bucket_name)).setText(bucket.getName());
        ((TextView) view.findViewById(R.id.tv_bucket_count)).setText(bucket.getCount());
        ImageView thumbnail = view.findViewById(R.id.iv_bucket_thumbnail);
        // Without a path, as for an empty "all" entry, the image is cleared so a reused row does
        // not keep another bucket's thumbnail.
        if (bucket.getThumbPath() != null) {
            Glide.with(mContext).load(bucket.getThumbPath()).apply(RequestOptions.centerCropTransform()).into(thumbnail);
        } else {
            thumbnail.setImageDrawable(null);
        }
        return view;
    }
}
