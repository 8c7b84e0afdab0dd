/*
 * Sets up the gallery screen from the intent extras, then hosts the photo grid fragment and a
 * bucket list fragment that the title toggles. The picked paths live in mPickData, which the grid
 * updates and which the header count, the OK button and the multi-pick result read. Results leave
 * through onClick for OK and close. They also leave through onActivityResult when the system crop,
 * started with request code 16505, returns an image.
 */
package com.valmefen.library.cameraview.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.util.CaptureUtil;

import java.util.ArrayList;

/**
 * The gallery: a grid of the device's images (UserPhotosFragment) under a header whose title opens
 * the bucket list (UserBucketListFragment). A single pick returns its path in a one-item list under
 * SINGLE_PICK_DATA; with default crop the system crop runs first and its image is returned. A multi
 * pick returns its paths under MULTI_PICK_DATA from the OK button.
 */
public class InterparkGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys shared by Builder, which writes them, and onCreate, which reads them with its own
     * defaults.
     */
    public static final String PICK_TYPE = "pick_type";
    public static final String LIMIT_PICK_COUNT = "limit_pick_count";
    public static final String DEFAULT_CROP = "default_crop";
    public static final String PICK_DATA = "pick_data";
    public static final String DEFAULT_CAMERA = "default_camera";
    public static final String SHOW_ITEM_COUNT = "show_item_count";
    public static final String APP_ID = "app_id";
    public static final String PICK_COUNT_COLOR = "pick_count_color";

    /**
     * Keys of the result intent: a one-item list from the crop path, or the full pick list from
     * OK.
     */
    public static final String SINGLE_PICK_DATA = "single_pick_data";
    public static final String MULTI_PICK_DATA = "multi_pick_data";

    public UserPhotosFragment userPhotosFragment;
    /**
     * The picked paths, shared with UserPhotosFragment and its adapter; never null.
     */
    public ArrayList<String> mPickData;
    /**
     * Newest item and count of the whole gallery, set by UserPhotosFragment's first load for the
     * bucket list's "all" entry.
     */
    public String BUCKET_ALL_THUMBNAIL_PATH;
    /**
     * Held as a string, as MediaStoreBucket counts are; "0" until set.
     */
    public String BUCKET_ALL_COUNT = "0";

    /**
     * Created on the first title tap and afterwards only hidden or shown, so it keeps its state
     * between openings.
     */
    private UserBucketListFragment mBucketListFragment;
    private TextView mTvTitle, mTvPickCount, mTvOk;
    private int mLimitPickCount;
    private boolean mMultiPick;

    public static class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, InterparkGalleryActivity.class);
        }

        /**
         * Stored as 1 or 0 under PICK_TYPE, matching the == 1 test in onCreate.
         */
        public Builder multiPic(boolean multiPick) {
            intent.putExtra(PICK_TYPE, multiPick ? 1 : 0);
            return this;
        }

        public Builder setLimitPickCount(int limitPickCount) {
            intent.putExtra(LIMIT_PICK_COUNT, limitPickCount);
            return this;
        }

        // 선택 후 기본 크롭 화면 사용
        public Builder setDefaultCrop(boolean defaultCrop) {
            intent.putExtra(DEFAULT_CROP, defaultCrop);
            return this;
        }

        // 이미 선택된 경로 (null: 없음)
        public Builder setPickData(ArrayList<String> pickData) {
            intent.putStringArrayListExtra(PICK_DATA, pickData);
            return this;
        }

        // 첫 칸에 카메라 표시
        public Builder setDefaultCamera(boolean defaultCamera) {
            intent.putExtra(DEFAULT_CAMERA, defaultCamera);
            return this;
        }

        // 한 줄에 보여줄 개수
        public Builder setShowItemCount(int showItemCount) {
            intent.putExtra(SHOW_ITEM_COUNT, showItemCount);
            return this;
        }

        // 빌드콘피그 어플리케이션 앱 아이디
        public Builder setBuildConfigAppId(String appId) {
            intent.putExtra(APP_ID, appId);
            return this;
        }

        public Builder setPickCountColor(int color) {
            intent.putExtra(PICK_COUNT_COLOR, color);
            return this;
        }

        /**
         * context must be an Activity; it receives the result.
         */
        public void start(int requestCode) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_interpark_gallery_lib);
        Intent intent = getIntent();
        mMultiPick = intent.getIntExtra(PICK_TYPE, 0) == 1;
        // Without the extra, only one item may be picked.
        mLimitPickCount = intent.getIntExtra(LIMIT_PICK_COUNT, 1);
        ArrayList<String> pickData = intent.getStringArrayListExtra(PICK_DATA);
        // A missing list becomes an empty one, so later size and isEmpty calls need no null check.
        mPickData = pickData != null ? pickData : new ArrayList<String>();
        // Stored statically in CaptureUtil for its FileProvider authority; a null id there falls
        // back to the package name.
        CaptureUtil.setBuildConfigAppId(intent.getStringExtra(APP_ID));

        mTvTitle = findViewById(R.id.tv_title);
        mTvPickCount = findViewById(R.id.tv_pick_count);
        mTvOk = findViewById(R.id.tv_ok);
        mTvTitle.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        mTvPickCount.setTextColor(intent.getIntExtra(PICK_COUNT_COLOR, Color.WHITE));
        // OK and the pick count are shown only for multi pick.
        mTvOk.setVisibility(mMultiPick ? View.VISIBLE : View.GONE);
        mTvPickCount.setVisibility(mMultiPick ? View.VISIBLE : View.GONE);
        setTitleCount(getHeaderTitleName());
        setHeaderTitle(mPickData);
        // OK starts disabled until something is picked; for example, a preset list of two paths
        // enables it at once.
        setCloseOkButton(!mPickData.isEmpty());

        // After recreation the fragment manager restores the grid under its tag, so it is reused
        // instead of a second one being added.
        userPhotosFragment = (UserPhotosFragment) getSupportFragmentManager().findFragmentByTag(UserPhotosFragment.TAG);
        if (userPhotosFragment == null) {
            // Extras missing from the intent fall back here: 4 for SHOW_ITEM_COUNT, white for the
            // count colour, false for camera and crop.
            userPhotosFragment = UserPhotosFragment.newInstance(mLimitPickCount, mMultiPick ? 1 : 0, intent.getIntExtra(SHOW_ITEM_COUNT, 4),
                    R.layout.gallery_item_photo_lib, false, ContextCompat.getColor(this, R.color.cameraview_pick_background), 0, 0, 0,
                    intent.getIntExtra(PICK_COUNT_COLOR, Color.WHITE), intent.getBooleanExtra(DEFAULT_CAMERA, false), false, intent.getBooleanExtra(DEFAULT_CROP, false));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photos, userPhotosFragment, UserPhotosFragment.TAG).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title) {
            // Three cases: if the list is shown, hide it; if it was never created, create it and
            // add it to fl_bucket; if it exists but is hidden, show it again.
            if (isBucketListShown()) {
                closeBucketList();
            } else if (mBucketListFragment == null) {
                mBucketListFragment = UserBucketListFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_bucket, mBucketListFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().show(mBucketListFragment).commit();
            }
        } else if (v.getId() == R.id.tv_ok) {
            Intent intent = new Intent();
            // The same list object the grid filled goes back as the result.
            intent.putStringArrayListExtra(MULTI_PICK_DATA, mPickData);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.tv_close) {
            // Close returns no data, so the caller sees a cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private boolean isBucketListShown() {
        return mBucketListFragment != null && !mBucketListFragment.isHidden();
    }

    private void closeBucketList() {
        getSupportFragmentManager().beginTransaction().hide(mBucketListFragment).commit();
    }

    /**
     * Back closes the bucket list first.
     */
    @Override
    public void onBackPressed() {
        // With the list open, back only hides it and the screen stays.
        if (isBucketListShown()) {
            closeBucketList();
        } else {
            super.onBackPressed();
        }
    }

    public void setTitleCount(String title) {
        mTvTitle.setText(title);
    }

    public String getHeaderTitleName() {
        return getString(R.string.cameraview_gallery_all);
    }

    /**
     * A bucket was picked from the list: its grid starts at the top.
     */
    public void setBucketItemClick() {
        // findViewById returns null when no view with that id is attached, and then nothing is
        // scrolled.
        RecyclerView photos = findViewById(R.id.rv_photos);
        if (photos != null) {
            photos.scrollToPosition(0);
        }
    }

    /**
     * Shows how many of the allowed items are picked.
     */
    public void setHeaderTitle(ArrayList<String> pickData) {
        // For example, 2 picks with a limit of 5 read "2/5".
        mTvPickCount.setText(pickData.size() + "/" + mLimitPickCount);
    }

    public void setCloseOkButton(boolean enable) {
        // Only enables or disables OK; its visibility was fixed in onCreate.
        mTvOk.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 기본 크롭: the cropped image goes back as the single pick; on cancel the gallery stays.
        if (requestCode == 16505 && resultCode == Activity.RESULT_OK) {
            CaptureUtil.takeResult(this, new CaptureUtil.onTakePathListener() {
                @Override
                public void onComplete(String path, Uri uri) {
                    // takeResult gives a null path when the crop wrote an empty file, and then the
                    // screen stays open.
                    if (!TextUtils.isEmpty(path)) {
                        ArrayList<String> singlePickData = new ArrayList<>();
                        singlePickData.add(path);
                        Intent intent = new Intent();
                        // The single pick is sent as a one-item list, the same type the multi-pick
                        // result uses.
                        intent.putStringArrayListExtra(SINGLE_PICK_DATA, singlePickData);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }
}
