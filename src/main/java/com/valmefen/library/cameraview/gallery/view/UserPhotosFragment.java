/*
 * Shows the device's photos or videos in a grid with single or multi selection and returns the
 * picks to the hosting activity. Settings travel from newInstance through the argument bundle into
 * fields in onCreate, which also builds the adapter. onCreateView wires the grid and click
 * handling, and onActivityCreated starts loader 1, whose cursor onLoadFinished swaps into the
 * adapter. loadBucketId restarts that same loader with an optional bucket filter; the bucket list
 * and the media-scan callback both call it. Picked paths live in the activity's shared mPickData
 * list, which this fragment and the adapter both read and change.
 */
package com.valmefen.library.cameraview.gallery.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.GalleryCursorLoader;
import com.valmefen.library.cameraview.gallery.MediaStoreCursorHelper;
import com.valmefen.library.cameraview.gallery.adapter.UsersPhotoAdapter;
import com.valmefen.library.cameraview.util.CaptureUtil;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;

public class UserPhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, MediaScannerConnection.OnScanCompletedListener {
	public static final String TAG = UserPhotosFragment.class.getSimpleName();

	/**
	 * Values of mPickType, as they are passed through the "pick_type" argument.
	 */
	private static final int PICK_SINGLE = 0;
	private static final int PICK_MULTI = 1;

	/**
	 * onCreate overwrites these starting values. Bundle.getInt returns 0 for a missing key, so an
	 * absent "pick_type" becomes PICK_SINGLE, not this default.
	 */
	private int mPickType = PICK_MULTI; // 멀티픽 디폴트
	private int mLimitPickCnt = 4; // 멀티픽시 4장이 디폴트
	private int mShowColumnCount = 4; // 갤러리 보여지는 디폴드 개수 넌 일단 4개로
	/**
	 * Appearance values read from the arguments and passed unchanged to the adapter.
	 */
	private int mBackgroundColor = 0;
	private int mBackgroundDrawable = 0;
	private int mCheckOnId = 0;
	private int mCheckOffId = 0;
	private int mPickCountColor = 0;

	private boolean mCheckMode = false;

	private GridLayoutManager gridLayoutManager;
	private RecyclerView mRvPhotos;
	private UsersPhotoAdapter mPhotoAdapter;

	private int mLayout;

	private File mPhotoFile;
	/**
	 * Set by the first load that returns rows, so the all-media thumbnail, count and title are
	 * recorded only once.
	 */
	private boolean initData = false;
	private boolean isDefaultCamera;
	private boolean isVideoGallery;
	private boolean isDefaultCrop;

	/**
	 * Kept between calls so showToast can reuse a toast that is already showing.
	 */
	private Toast toast;

	/**
	 * Acts only when the camera cell is enabled, because it then sits at grid position 0. It walks
	 * two levels of FrameLayout children in that item and closes any CameraView that is open. If
	 * that item is not laid out, findViewByPosition returns null, the instanceof check fails and
	 * nothing happens.
	 */
	private void cameraStop() {
		if(this.isDefaultCamera) {
			View rowView = gridLayoutManager.findViewByPosition(0);
			if (rowView instanceof PhotoPickGridItemLayout) {
				FrameLayout rowLayout = (FrameLayout) ((PhotoPickGridItemLayout) rowView).getInflateView();
				for (int i = 0; i < rowLayout.getChildCount(); i++) {
					FrameLayout itemLayout = (FrameLayout) rowLayout.getChildAt(i);
					for (int j = 0; j < itemLayout.getChildCount(); j++) {
						if (itemLayout.getChildAt(j) instanceof CameraView) {
							if (((CameraView) itemLayout.getChildAt(j)).isOpened())
								((CameraView) itemLayout.getChildAt(j)).close();
						}
					}

				}
			}
		}

	}

	/**
	 * Each key written here must match the key read back in onCreate.
	 */
	public static UserPhotosFragment newInstance(int limit_pick_count, int pick_type, int show_column_count, int layout, boolean check_mode, int background_color, int background_drawable, int check_on_id, int check_off_id, int pick_count_color, boolean isDefaultCamera , boolean isVideoGallery, boolean isDefaultCrop) {
		UserPhotosFragment fragment = new UserPhotosFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("limit_pick_count", limit_pick_count);
		bundle.putInt("pick_type", pick_type);
		bundle.putInt("show_column_count", show_column_count);
		bundle.putInt("layout", layout);
		bundle.putBoolean("check_mode", check_mode);
		bundle.putInt("background_color", background_color);
		bundle.putInt("background_drawable", background_drawable);
		bundle.putInt("check_on_id", check_on_id);
		bundle.putInt("check_off_id", check_off_id);
		bundle.putInt("pick_count_color", pick_count_color);
		bundle.putBoolean("is_default_camera", isDefaultCamera);
		bundle.putBoolean("is_video_gallery", isVideoGallery);
		bundle.putBoolean("default_crop", isDefaultCrop);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * A null bucketId leaves the args empty, so onCreateLoader applies no selection and lists all
	 * media. restartLoader drops the previous query. An IllegalStateException is caught and
	 * printed, and the grid keeps its current cursor.
	 */
	public void loadBucketId(String bucketId) {
		Bundle args = new Bundle();
		if (bucketId != null) {
			args.putString("bucket_id", bucketId);
		}

		try {
			getLoaderManager().restartLoader(1, args, this);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the camera photo path from the saved state when that key exists.
		if (savedInstanceState != null && savedInstanceState.containsKey("camera_photo_uri")) {
			mPhotoFile = new File(savedInstanceState.getString("camera_photo_uri"));
		}
		// Null args start the unfiltered query. initLoader reuses an existing loader with id 1
		// instead of starting a new query.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 17504 is the request code passed when VideoSendActivity is started below. Only RESULT_OK
		// with a non-empty FILE_PATH is forwarded as a one-item "single_pick_data" list, and the
		// host activity then finishes. Any other result leaves the grid open.
		if(requestCode == 17504) {
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				if(data != null){
					if(!TextUtils.isEmpty(data.getStringExtra(VideoSendActivity.FILE_PATH))) {
						ArrayList<String> singlePickData = new ArrayList<String>();
						singlePickData.add(data.getStringExtra(VideoSendActivity.FILE_PATH));
						intent.putExtra("single_pick_data", singlePickData);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPickType = getArguments().getInt("pick_type");
		mLimitPickCnt = getArguments().getInt("limit_pick_count");
		mShowColumnCount = getArguments().getInt("show_column_count");
		mLayout = getArguments().getInt("layout");
		mCheckMode = getArguments().getBoolean("check_mode");
		mBackgroundColor = getArguments().getInt("background_color");
		mBackgroundDrawable = getArguments().getInt("background_drawable");
		mCheckOnId = getArguments().getInt("check_on_id");
		mCheckOffId = getArguments().getInt("check_off_id");
		mPickCountColor = getArguments().getInt("pick_count_color");
		isDefaultCamera = getArguments().getBoolean("is_default_camera");
		isVideoGallery = getArguments().getBoolean("is_video_gallery");
		isDefaultCrop = getArguments().getBoolean("default_crop");

		// The adapter starts with the cursor from CaptureUtil.getImageCursor, and onLoadFinished
		// later swaps in the loader's cursor.
		mPhotoAdapter = new UsersPhotoAdapter(getActivity(), CaptureUtil.getImageCursor(getActivity()), Glide.with(getActivity()),
				mLayout, mCheckMode, mBackgroundColor, mBackgroundDrawable, mCheckOnId, mCheckOffId, mPickCountColor, mPickType, isDefaultCamera, isVideoGallery);

		// 멀티픽 설정시에만 photoAdapter pickData 전달한다.
		if (mPickType == PICK_MULTI) {
			// Hands the adapter the activity's own list reference, so both see the same picks.
			mPhotoAdapter.setPickData(((InterparkGalleryActivity) getActivity()).mPickData);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		GalleryCursorLoader cursorLoader = null;
		// Only loader id 1 is built; any other id returns null.
		switch (id) {
			case 1:
				String bucketId = null;
				String selection = null;
				String[] selectionArgs = null;
				// For example, bucket "123" gives the selection "bucket_id = ?" with args ["123"].
				// Without a bucket, selection and args stay null and every row matches. Both cases
				// sort newest first by date_added.
				if (args != null && args.containsKey("bucket_id")) {
					bucketId = args.getString("bucket_id");
					selectionArgs = new String[]{bucketId};
					selection = "bucket_id = ?";

				}
				Uri contentUri = isVideoGallery? MediaStoreCursorHelper.MEDIA_VIDEO_CONTENT_URI : MediaStoreCursorHelper.MEDIA_PHOTO_CONTENT_URI;
				cursorLoader = new GalleryCursorLoader(getActivity(), contentUri, MediaStoreCursorHelper.PHOTOS_PROJECTION, selection, selectionArgs, "date_added desc", false);
				break;
		}
		return cursorLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.gallery_fragment_user_photos_lib, null);

		mRvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
		// The grid and the spacing decoration use the same column count, so the spacing lines up
		// with the columns.
		gridLayoutManager = new GridLayoutManager(getActivity(), mShowColumnCount);
		mRvPhotos.setLayoutManager(gridLayoutManager);
		((SimpleItemAnimator) mRvPhotos.getItemAnimator()).setSupportsChangeAnimations(false);

		// Spacing is 2dp converted to pixels, including the outer edges.
		GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(mShowColumnCount, CaptureUtil.dpToPx(getActivity(), 2.0F), true, 0);
		mRvPhotos.addItemDecoration(gridSpacingItemDecoration);

		mPhotoAdapter.setOnItemClickListener(new UsersPhotoAdapter.OnItemClickListener() {
			@Override
			public void onClickListener(boolean isCameraImg, int position, boolean isVideoRange) {
				// When the adapter reports isVideoRange for a tapped item, only the size-limit
				// toast is shown and nothing is picked.
				if(isVideoRange) {
					showToast("300MB이하 파일만 업로드 할 수 있습니다.");
				}else {
					// A tap on the camera cell is refused once the picks reach mLimitPickCnt.
					// Otherwise the current picks are returned with result code 15501 and the
					// activity finishes.
					if (isCameraImg) {
						if (((InterparkGalleryActivity) getActivity()).mPickData.size() >= mLimitPickCnt) {
							showToast("최대 " + mLimitPickCnt + "장까지 추가 가능합니다.");
							return;
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("multi_pick_data", ((InterparkGalleryActivity) getActivity()).mPickData);
						getActivity().setResult(15501, intent);
						getActivity().finish();
					} else {
						if (mPickType == PICK_SINGLE) {
							// get sinlge image path
							String path = mPhotoAdapter.getItem(position);

							// An empty path shows a photo or video message and returns nothing.
							if (TextUtils.isEmpty(path)) {
								String errorMsg = "첨부된 사진이 없습니다.";
								if(isVideoGallery){
									errorMsg = "첨부된 동영상이 없습니다. ";
								}
								Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
							} else {
								// On Android 10 and later the path is parsed as a URI and copied
								// to a file. The copy's absolute path is used only when the file
								// exists; otherwise the original string is kept.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
									File newFile = CaptureUtil.copyFileFromUri(getContext(), Uri.parse(path), isVideoGallery);
									if(newFile!=null && newFile.exists()){
										path = newFile.getAbsolutePath();
									}
								}
								// Videos first go to a preview screen, and the chosen path comes
								// back through onActivityResult.
								if (isVideoGallery){
									Intent intent = new Intent(getActivity(), VideoSendActivity.class);
									intent.putExtra(VideoSendActivity.FILE_PATH, path);
									startActivityForResult(intent, 17504);
								}else {
									// indicate file path
									Intent intent = new Intent();
									((InterparkGalleryActivity) getActivity()).mPickData.add(path);
									// The whole shared list is sent, so any entries picked earlier
									// are returned along with this path.
									intent.putExtra("single_pick_data", ((InterparkGalleryActivity) getActivity()).mPickData);

									mPhotoAdapter.setPickData(((InterparkGalleryActivity) getActivity()).mPickData);
									mPhotoAdapter.notifyItemChanged(position);

									// Goto Crop
									if(isDefaultCrop){
										// With default crop, no result is set here; the crop flow
										// started by CaptureUtil takes over.
										CaptureUtil.takeDefaultPhotoCrop(getActivity(), path);
									}else {
										// intent action
										getActivity().setResult(Activity.RESULT_OK, intent);
										// intent exit
										getActivity().finish();
									}

								}
							}

						} else if (mPickType == PICK_MULTI) {
							// MultiSelect Mode
							String path = mPhotoAdapter.getItem(position);

							((InterparkGalleryActivity) getActivity()).mPickData = mPhotoAdapter.getPickData();

							// An index above -1 means the path is already picked, so the tap
							// removes it; otherwise the path is added. With a limit of 4 and 4
							// already picked, a fifth tap shows the toast and returns before the
							// adapter is refreshed.
							if (mPhotoAdapter.getPickIndex(path) > -1) {

								if (((InterparkGalleryActivity) getActivity()).mPickData != null && ((InterparkGalleryActivity) getActivity()).mPickData.size() > 0) {
									((InterparkGalleryActivity) getActivity()).mPickData.remove(mPhotoAdapter.getPickIndex(path));
								}
							} else {
								if (((InterparkGalleryActivity) getActivity()).mPickData != null && ((InterparkGalleryActivity) getActivity()).mPickData.size() >= mLimitPickCnt) {
									showToast("최대 " + mLimitPickCnt + "장까지 추가 가능합니다.");
									return;
								}
								((InterparkGalleryActivity) getActivity()).mPickData.add(path);
							}

							// Check NotifyChange
							mPhotoAdapter.setPickData(((InterparkGalleryActivity) getActivity()).mPickData);
							// With the camera cell at position 0, the refresh starts at 1 so the
							// camera item is not rebound.
							if(isDefaultCamera) {
								mPhotoAdapter.notifyItemRangeChanged(1, mPhotoAdapter.getDataCount());
							}else{
								mPhotoAdapter.notifyDataSetChanged();
							}
							((InterparkGalleryActivity) getActivity()).setHeaderTitle(((InterparkGalleryActivity) getActivity()).mPickData);
							// The OK button is enabled only while at least one item is picked.
							boolean enable = false;
							if (((InterparkGalleryActivity) getActivity()).mPickData.size() > 0) {
								enable = true;
							}
							((InterparkGalleryActivity) getActivity()).setCloseOkButton(enable);

						}
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 1:
				// Drops the adapter's cursor when the loader's data is reset.
				mPhotoAdapter.swapCursor(null);
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the in-grid camera whenever the fragment pauses.
		cameraStop();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The reload is posted to the UI thread, and the unfiltered list is loaded again so a
		// newly scanned file appears.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadBucketId(null);
			}
		});
	}

	/**
	 * While toast is still null, the call throws and the catch creates a new Toast. After that the
	 * existing toast gets the new text, so quick messages replace each other.
	 */
	public void showToast(String msg){
		try {
			toast.getView().isShown();     // true if visible
			toast.setText(msg);
		} catch (Exception e) {         // invisible if exception
			toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 1:
				if (data != null) {
					// The camera is closed before the new cursor rebinds the grid items.
					cameraStop();
					if(data.moveToFirst()) {
						// Stores the newest row's "_data" path and the row count on the activity
						// as the all-media thumbnail and count. UserBucketListFragment applies
						// them to its first bucket, and the title shows the same count.
						if(!initData) {
							initData = true;
							((InterparkGalleryActivity) getActivity()).BUCKET_ALL_THUMBNAIL_PATH = data.getString(data.getColumnIndex("_data"));
							((InterparkGalleryActivity) getActivity()).BUCKET_ALL_COUNT = String.valueOf(data.getCount());
							((InterparkGalleryActivity) getActivity()).setTitleCount(((InterparkGalleryActivity) getActivity()).getHeaderTitleName() + "(" + String.valueOf(data.getCount()) + ")");
						}
					}

					// The adapter is attached only once; later loads just swap the cursor.
					if (mRvPhotos.getAdapter() == null) {
						mRvPhotos.setAdapter(mPhotoAdapter);
					}
					mPhotoAdapter.swapCursor(data);
				}
				break;
		}
	}
}
