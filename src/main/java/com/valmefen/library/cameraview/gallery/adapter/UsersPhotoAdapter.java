/*
 * Backs a gallery grid RecyclerView with an optional leading live-camera cell, followed by one
 * cell per photo or video string in paths. swapCursor stores a MediaStore cursor, rebuilds paths
 * from it with getAllPathSwap (content URI strings on Android Q and later, file paths before) and
 * refreshes the grid. The camera cell shifts every media index by one, and getItem, getItemCount
 * and onBindViewHolder all account for that shift. When a cell is bound, its string is looked up
 * in the pick list to draw a check image or a pick number, and video cells also get a running time
 * and a size flag. Clicks go to OnItemClickListener with the adapter position.
 */
package com.valmefen.library.cameraview.gallery.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.MediaStoreCursorHelper;
import com.valmefen.library.cameraview.gallery.view.PhotoPickGridItemLayout;
import com.valmefen.library.cameraview.util.CaptureUtil;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;

/**
 * class : UsersPhotoAdapter
 * 갤러리 화면에서 `RecyclerView`에 사용하는 adapter
 */
public class UsersPhotoAdapter extends RecyclerView.Adapter {

    /**
     * View type of the leading camera cell; returned only for position 0 and only when
     * defaultCamera is set.
     */
    public static final int CAMERA_VIEW_TYPE = 0;

    public static final int GALLERY_VIEW_TYPE = 1;

    /**
     * Used for every non-camera cell when isVideoGallery is set, in place of GALLERY_VIEW_TYPE.
     */
    public static final int VIDEO_VIEW_TYPE = 2;

    public static final int kiloByte = 1024;

    /**
     * 1024 × 1024 = 1,048,576 bytes; onBindViewHolder multiplies it by 300 for the large-video
     * limit.
     */
    public static final int megaByte = kiloByte * kiloByte;

    private Context mContext;

    /**
     * Source rows for paths, read only when getAllPath or getAllPathSwap runs; the constructor
     * stores it without building paths, so the grid shows only the camera cell (if any) until one
     * of those runs.
     */
    private Cursor cursor;

    private RequestManager mGlideRequestManager;

    /**
     * Layout resource inflated for photo and video cells through PhotoPickGridItemLayout.
     */
    private int itemLayout;

    public interface OnItemClickListener {

        /**
         * pos is the adapter position, so it counts the camera cell when defaultCamera is set;
         * isLargeVideo is true only for video files over 300 MB.
         */
        public void onClickListener(boolean isCamera, int pos, boolean isLargeVideo);
    }

    /**
     * Invoked without a null check from the click handlers set in onBindViewHolder, so it must be
     * assigned before any cell is clicked.
     */
    public OnItemClickListener onItemClickListener;

    /**
     * Chooses check-image rendering over pick-number rendering, both in the view holder's lookups
     * and in setSelectedView.
     */
    private boolean checkMode;

    /**
     * Applied to the pick container, the count text, or the check image and its parent when a cell
     * is picked.
     */
    private int backgroundColor;

    /**
     * Background drawable for the pick count; 0 means none, and any other value overrides the
     * color on the count view.
     */
    private int backgroundDrawable;

    /**
     * Check image for picked cells; a value of 0 or less, or one that setImageResource throws on,
     * falls back to the library's check_on drawable.
     */
    private int checkOnId;

    private int checkOffId;

    private int pickCountColor;

    /**
     * Only the value 0 is tested: together with checkMode off, it selects the highlight-only style
     * in setSelectedView.
     */
    private int pickType;

    /**
     * When true, position 0 is the camera cell and the media index is the adapter position minus
     * one.
     */
    private boolean defaultCamera;

    /**
     * Strings shown in the grid, in cell order after the camera cell; getAllPathSwap fills it with
     * content URI strings on Q and later and with file paths otherwise.
     */
    private ArrayList<String> paths;
    /**
     * Picked strings in pick order; a string's index plus one is the number shown on its cell.
     * setPickData replaces this reference rather than copying into it.
     */
    private ArrayList<String> mPickData = new ArrayList<>();

    /**
     * Selects the cursor column in getAllPathSwap and the video view type, and enables the
     * large-file check.
     */
    private boolean isVideoGallery;

    /**
     * Returns the absolute path in the DATA column of the cursor's current row, or null when that
     * file does not exist or reading the column throws (for example a missing column or a null
     * value).
     */
    public static String photosCursorToSelection(final Cursor cursor) {

        File file = null;
        try {
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            file = new File(cursor.getString(columnIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String selection;
        if (file != null && file.exists()) {
            selection = file.getAbsolutePath();
        } else {
            selection = null;
        }

        return selection;
    }

    /**
     * Holds the views of one cell; camera cells are looked up by id, media cells by tag inside the
     * inflated layout.
     */
    public class UsersPhotoViewHolder extends RecyclerView.ViewHolder {

        private CameraView mViewCamera;

        private ImageView mIvCamera;

        private ImageView mIvPhoto;

        private LinearLayout mVIvContainer;

        private TextView mTvPicCount;

        private View mVPicContainer;
        
        private ImageView mIvCheck;

        private TextView mTvRunningTime;

        public UsersPhotoViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == CAMERA_VIEW_TYPE) {

                mViewCamera = (CameraView) itemView.findViewById(R.id.v_camera);
                mIvCamera = (ImageView) itemView.findViewById(R.id.img_camera);

            } else {

                // The check image is looked up for every media cell regardless of checkMode; the
                // adapter's checkMode then decides whether the count views are also fetched.
                mIvCheck = (ImageView) itemView.findViewWithTag("img_check");
                if (checkMode) {
                    mIvCheck = (ImageView) itemView.findViewWithTag("img_check");
                } else {
                    mTvPicCount = (TextView) itemView.findViewWithTag("txt_pic_count");
                    try {
                        mVPicContainer = itemView.findViewWithTag("v_pic_container");
                    } catch (Exception e) {
                    }
                }

                // mIvPhoto is set only when the container holds exactly one child and it is an
                // ImageView; otherwise it stays null.
                mVIvContainer = (LinearLayout) itemView.findViewWithTag("v_img_container");
                if (mVIvContainer.getChildCount() == 1 && mVIvContainer.getChildAt(0) instanceof ImageView) {
                    mIvPhoto = (ImageView) mVIvContainer.getChildAt(0);
                }

                if (viewType == VIDEO_VIEW_TYPE) {
                    // Only video cells have a running-time label.
                    mTvRunningTime = (TextView) itemView.findViewWithTag("txt_running_time");
                }
            }
        }
    }

    /**
     * Gets all path.
     */
    public void getAllPath() {

        // Starts at the cursor's current row and walks backwards with moveToPrevious, so paths
        // come out in reverse cursor order and rows after the current one are not read; each entry
        // is the raw DATA column.
        if (cursor != null && cursor.getCount() > 0) {
            paths.clear();
            do {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                paths.add(cursor.getString(columnIndex));
            }

            while (cursor.moveToPrevious());
        }
    }

    public void getAllPathSwap() {

        // Starts at the cursor's current row and walks forward with moveToNext, so earlier rows
        // are not read; paths is cleared only when the cursor has rows, so a null or empty cursor
        // leaves the previous list in place.
        if (cursor != null && cursor.getCount() > 0) {

            final String column = MediaStoreCursorHelper.getMediaColumn(isVideoGallery);
            int columnIndex = cursor
                    .getColumnIndexOrThrow(column);
            paths.clear();

            do {
                // Video rows are added only if MediaMetadataRetriever can open them and report a
                // numeric duration.
                if (isVideoGallery) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        String uriString = "";
                        Uri uri = null;
                        // On Q and later the column value is read as a media ID and turned into a
                        // content URI; before Q it is read as a file path, and that raw path
                        // string is what gets stored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            long mediaId = cursor.getLong(columnIndex);
                            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
                            if (uri != null) {
                                uriString = uri.toString();
                            }
                        } else {
                            uri = Uri.fromFile(new File(cursor.getString(columnIndex)));
                            uriString = cursor.getString(columnIndex);
                        }
                        mmr.setDataSource(mContext, uri);
                        String duration = mmr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // videos without a readable duration are skipped
                        Long.parseLong(duration);
                        // Reached only after the duration has parsed; any exception above skips
                        // this row instead of ending the loop.
                        paths.add(uriString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so each retriever is freed, including for
                            // skipped rows.
                            mmr.release();
                        } catch (Exception e) {
                        }
                    }

                } else {
                    // Photo rows are not probed: the content URI string (Q and later) or the file
                    // path is stored as is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        long mediaId = cursor.getLong(columnIndex);
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
                        if(contentUri != null){
                            paths.add(contentUri.toString());
                        }
                    } else {
                        paths.add(cursor.getString(columnIndex));
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Stores the configuration only; paths stays empty until swapCursor or getAllPath fills it.
     */
    public UsersPhotoAdapter(Context context, Cursor cursor, RequestManager requestManager, int itemLayout, boolean checkMode, int backgroundColor, int backgroundDrawable, int checkOnId, int checkOffId, int pickCountColor, int pickType, boolean defaultCamera, boolean isVideoGallery) {
        super();
        paths = new ArrayList<String>();
        this.mContext = context;
        this.mGlideRequestManager = requestManager;
        this.itemLayout = itemLayout;
        this.checkMode = checkMode;
        this.backgroundColor = backgroundColor;
        this.backgroundDrawable = backgroundDrawable;
        this.checkOnId = checkOnId;
        this.checkOffId = checkOffId;
        this.pickCountColor = pickCountColor;
        this.pickType = pickType;
        this.defaultCamera = defaultCamera;
        this.isVideoGallery = isVideoGallery;
        this.cursor = cursor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 데이타 개수 반환
     *
     * @return 데이타 개수
     */
    public int getDataCount() {
        // Counts media only, unlike getItemCount, which adds the camera cell.
        return paths.size();
    }

    public String getItem(int position) {

        // Converts an adapter position to a media index: with the camera cell, position 1 maps to
        // paths index 0.
        if (defaultCamera) {
            position--;
        }

        return paths != null ? paths.get(position) : null;
    }

    @Override
    public int getItemCount() {

        int count = 0;

        // For example, 12 media with defaultCamera set give 13 cells.
        count += paths.size();

        if (defaultCamera) {
            count += 1;  // 카메라 뷰 추가
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        if (defaultCamera && position == 0) {

            return CAMERA_VIEW_TYPE;

        } else {

            if (isVideoGallery) {

                return VIDEO_VIEW_TYPE;

            } else {

                return GALLERY_VIEW_TYPE;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Uses the holder's current adapter position instead of the position argument; NO_POSITION
        // (-1) means the holder is no longer bound to an item, so nothing is drawn.
        final int adapterPosition = viewHolder.getAdapterPosition();

        if (adapterPosition <= RecyclerView.NO_POSITION) {
            return;
        }

        final UsersPhotoViewHolder holder = (UsersPhotoViewHolder) viewHolder;

        String path;

        boolean isLargeVideo = false;

        if (holder.getItemViewType() == CAMERA_VIEW_TYPE) {

            // Opens the preview only if it is closed; onViewRecycled closes it again when the cell
            // is recycled.
            if (!holder.mViewCamera.isOpened()) {
                holder.mViewCamera.open();
            }

            // Tapping the camera image reports isCamera true; the item-view listener set at the
            // end of this method reports it as well, with isLargeVideo false.
            holder.mIvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onClickListener(holder.getItemViewType() == CAMERA_VIEW_TYPE, adapterPosition, false);
                }
            });

        } else {

            if (holder.getItemViewType() == GALLERY_VIEW_TYPE) {

                if (defaultCamera) {

                    path = paths.get(adapterPosition - 1);

                } else {

                    path = paths.get(adapterPosition);
                }

                // An empty string skips the image load, but the pick state below is still drawn.
                if(!TextUtils.isEmpty(path)) {
                    mGlideRequestManager.load(path).apply(RequestOptions.centerCropTransform()).into(holder.mIvPhoto);
                }

                int index = -1;

                index = getPickIndex(path);

                // The displayed number is one-based, so index 0 shows as 1; a string not in the
                // pick list (-1) draws the unpicked state.
                if(index > -1) {
                    setSelectedView(true, index + 1, holder);
                }
                else {
                    setSelectedView(false, index,holder);
                }

            } else if (holder.getItemViewType() == VIDEO_VIEW_TYPE) {

                // Same camera offset as getItem.
                path = paths.get(defaultCamera ? adapterPosition - 1 : adapterPosition);
                mGlideRequestManager.load(path).apply(RequestOptions.centerCropTransform()).into(holder.mIvPhoto);
                File file = null;
                Uri uri = null;
                // Resolves a File for the size check. On Q the stored string is a content URI that
                // CaptureUtil turns back into a path, and a null result skips the size check;
                // before Q the string is the path itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = Uri.parse(path);
                    String filePath = CaptureUtil.getPathFromUri(mContext, uri);
                    if(filePath != null) {
                        file = new File(filePath);
                    }
                } else {
                    file = new File(path);
                    uri = Uri.fromFile(file);
                }
                // A failure to read or parse the duration is ignored, so the label keeps whatever
                // text it had, possibly from a recycled cell.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(mContext, uri);
                    String duration = mmr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long millSeconds = Long.parseLong(duration);
                    holder.mTvRunningTime.setText(CaptureUtil.convertMillisecond(millSeconds));

                } catch (Exception e) {
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                    }
                }

                // videos over 300 MB are flagged for the click listener
                if (isVideoGallery && file != null && file.exists() && file.length() > megaByte * 300) {
                    // 300 × 1,048,576 = 314,572,800 bytes, which fits in an int; the flag only
                    // goes to the listener, and the cell still binds normally.
                    isLargeVideo = true;
                }
            }
        }

        // Copied into a final local so the anonymous listener can capture it; adapterPosition is
        // likewise captured at bind time.
        final boolean tooLarge = isLargeVideo;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onClickListener(holder.getItemViewType() == CAMERA_VIEW_TYPE, adapterPosition, tooLarge);
            }
        });

    }

    /**
     * Returns the pick-list index of a cell's string, or -1 when it is absent or the list is null
     * or empty. On Q and later, if the content URI string itself is not listed, the method
     * searches for the path of the temp cache file that CaptureUtil derives from the URI's file
     * name, so picks stored as cached copies still match their cells.
     */
    public int getPickIndex(String path) {
        if (mPickData != null && mPickData.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mPickData.contains(path)) {
                    return mPickData.indexOf(path);
                } else {
                    String fileName = CaptureUtil.getFileNameFromUri(mContext, Uri.parse(path));
                    File removeFile = CaptureUtil.getTempCacheFile(mContext, fileName, isVideoGallery);
                    return mPickData.indexOf(removeFile.getAbsolutePath());
                }
            } else {
                return mPickData.indexOf(path);
            }
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Layout, camera flag and check mode are set on the helper before getInflateView builds
        // the view; the view type goes to the holder so it knows which lookups to do.
        PhotoPickGridItemLayout layout = new PhotoPickGridItemLayout(mContext);
        if (viewType == CAMERA_VIEW_TYPE) {

            // The camera cell always uses the library's own layout. Photo and video cells use
            // itemLayout.
            layout.setLayout(R.layout.v_gallery_camera_lib);
            layout.setDefaultCamera(true);

        } else if(viewType == UsersPhotoAdapter.GALLERY_VIEW_TYPE) {

            layout.setCheckMode(checkMode);
            layout.setLayout(itemLayout);

        } else if(viewType == UsersPhotoAdapter.VIDEO_VIEW_TYPE) {
            layout.setLayout(itemLayout);
        }

        return new UsersPhotoViewHolder(layout.getInflateView(), viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        super.onViewRecycled(holder);

        UsersPhotoViewHolder viewHolder = (UsersPhotoViewHolder)holder;

        // Closes the camera preview when its cell is recycled, pairing with the open in
        // onBindViewHolder.
        if (holder.getItemViewType() == CAMERA_VIEW_TYPE) {

            if (viewHolder.mViewCamera.isOpened()) {
                viewHolder.mViewCamera.close();
            }
        }
    }

    public void setPickData(ArrayList<String> mPickData) {
        // Keeps the given list itself, so later changes to it show on the next bind, and
        // getPickData returns the same reference.
        this.mPickData = mPickData;
    }

    /**
     * Draws a media cell's pick state in one of three styles chosen by pickType and checkMode;
     * pickIndex is the one-based number from onBindViewHolder and is used only in the number
     * style.
     */
    public void setSelectedView(boolean isPicked, int pickIndex, UsersPhotoViewHolder viewHolder) {

        // pick type 0 outside check mode: background highlight only, no count or check image
        if (pickType == 0 && !checkMode) {


            // In this style the count view and container stay visible whether or not the cell is
            // picked, and the count text is never set; only the backgrounds change.
            viewHolder.mTvPicCount.setVisibility(View.VISIBLE);
            if (viewHolder.mVPicContainer != null) {
                viewHolder.mVPicContainer.setVisibility(View.VISIBLE);
            }

            if (isPicked) {
                if (viewHolder.mVPicContainer != null) {
                    viewHolder.mVPicContainer.setBackgroundColor(backgroundColor);
                }
                else {
                    viewHolder.mTvPicCount.setBackgroundColor(backgroundColor);
                }

                // A nonzero drawable replaces the count view's background set just above.
                if (backgroundDrawable != 0) {
                    viewHolder.mTvPicCount.setBackgroundResource(backgroundDrawable);
                }

            } else {
                viewHolder.mTvPicCount.setBackgroundColor(Color.TRANSPARENT);
                if (viewHolder.mVPicContainer != null) {
                    viewHolder.mVPicContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        else {
            if (checkMode) {
                if (isPicked) {

                    // A configured image that setImageResource throws on falls back to the
                    // library's check_on drawable.
                    if (checkOnId > 0) {
                        try {
                            viewHolder.mIvCheck.setImageResource(checkOnId);
                        }
                        catch (Exception e) {
                            viewHolder.mIvCheck.setImageResource(R.drawable.check_on);
                        }
                    }
                    else {
                        viewHolder.mIvCheck.setImageResource(R.drawable.check_on);
                    }

                    viewHolder.mIvCheck.setBackgroundColor(backgroundColor);
                    // The highlight color also goes on the check image's parent, so the area
                    // around the check is tinted too.
                    ViewParent parent = viewHolder.mIvCheck.getParent();
                    if(parent instanceof View) {
                        ((View)parent).setBackgroundColor(backgroundColor);
                    }
                }
                else {
                    if (checkOffId > 0) {
                        try {
                            viewHolder.mIvCheck.setImageResource(checkOffId);
                        }
                        catch (Exception e) {
                            viewHolder.mIvCheck.setImageResource(R.drawable.check_off);
                        }
                    }
                    else {
                        viewHolder.mIvCheck.setImageResource(R.drawable.check_off);
                    }
                    viewHolder.mIvCheck.setBackgroundColor(Color.TRANSPARENT);
                    ViewParent parent = viewHolder.mIvCheck.getParent();
                    if(parent instanceof View) {
                        ((View)parent).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
            else {
                // Number style: the count shows pickIndex, so the second picked item reads 2.
                if (isPicked) {
                    viewHolder.mTvPicCount.setVisibility(View.VISIBLE);
                    if (viewHolder.mVPicContainer != null) {
                        viewHolder.mVPicContainer.setVisibility(View.VISIBLE);
                    }
                    String count = String.valueOf(pickIndex);
                    viewHolder.mTvPicCount.setText(count);

                    if (viewHolder.mVPicContainer != null) {
                        viewHolder.mVPicContainer.setBackgroundColor(backgroundColor);
                    }
                    else {
                        viewHolder.mTvPicCount.setBackgroundColor(backgroundColor);
                    }

                    if (backgroundDrawable != 0) {
                        viewHolder.mTvPicCount.setBackgroundResource(backgroundDrawable);
                    }

                } else {
                    // Unpicked cells hide the count and container and clear the text and color, so
                    // a recycled holder does not keep a previous number.
                    viewHolder.mTvPicCount.setVisibility(View.GONE);
                    if (viewHolder.mVPicContainer != null) {
                        viewHolder.mVPicContainer.setVisibility(View.GONE);
                        viewHolder.mVPicContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                    viewHolder.mTvPicCount.setText("");
                    viewHolder.mTvPicCount.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    public ArrayList<String> getPickData() {
        return mPickData;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        // paths is rebuilt before notifyDataSetChanged so that getItemCount and binding see the
        // new list.
        getAllPathSwap();
        notifyDataSetChanged();
    }
}
