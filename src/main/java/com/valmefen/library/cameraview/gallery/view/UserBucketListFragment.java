/*
 * Lists the device's media buckets (photo or video folders) and lets the user pick one to filter
 * the photo grid. newInstance stores the video flag in the arguments, and onCreate reads it back.
 * onStart runs MediaStoreBucketsAsyncTask with this fragment as the listener, so onBucketsLoaded
 * receives the buckets and binds them to the list. A click passes the chosen bucket id to the
 * activity's photos fragment, updates the title and then invokes the activity's back handling.
 */
package com.valmefen.library.cameraview.gallery.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.MediaStoreBucket;
import com.valmefen.library.cameraview.gallery.MediaStoreBucketsAsyncTask;
import com.valmefen.library.cameraview.gallery.adapter.UserBucketAdapter;

import java.util.List;

/**
 * 사용자 단말에 저장된 버켓 정보를 보여주기 위한 Fragment
 * 버켓이 뭐냐?
 * 사진들 저장소(폴더)
 */
public class UserBucketListFragment extends Fragment implements AdapterView.OnItemClickListener, MediaStoreBucketsAsyncTask.MediaStoreBucketsResultListener {
	/**
	 * Argument key written by newInstance and read in onCreate. It selects video buckets instead
	 * of photo buckets.
	 */
	public static final String IS_VIDEO_GALLERY = "IS_VIDEO_GALLERY";

	private boolean isVideoGallery;

	private ListView mLvBucket;
	private UserBucketAdapter mBucketListAdapter;

	public static UserBucketListFragment newInstance(boolean isVideoGallery){
		UserBucketListFragment fragment = new UserBucketListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_VIDEO_GALLERY, isVideoGallery);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView has already returned the inflated layout.
		// The click listener is attached now, but the adapter only arrives later in
		// onBucketsLoaded.
		mLvBucket = (ListView) getView().findViewById(R.id.lvBucket);
		mLvBucket.setOnItemClickListener(this);
	}

	/**
	 * 사용자가 선택한 버켓 Photo들을 보여줄 Photos Fragment를 띄움
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so the click position indexes the adapter directly.
		MediaStoreBucket bucket = (MediaStoreBucket) mBucketListAdapter.getItem(position);

		((InterparkGalleryActivity) getActivity()).userPhotosFragment.loadBucketId(bucket.getId());
		((InterparkGalleryActivity) getActivity()).setTitleCount(bucket.getName() + "(" + bucket.getCount()+ ")");
		((InterparkGalleryActivity) getActivity()).setBucketItemClick();
		// Runs only after the bucket, title and click state have been handed to the activity.
		getActivity().onBackPressed();
	}

	@Override
	public void onBucketsLoaded(List<MediaStoreBucket> buckets) {
		// The first bucket is treated as the all-media entry. Its thumbnail and count come from
		// values UserPhotosFragment stores on the activity during its first non-empty load.
		MediaStoreBucket bucket = buckets.get(0);
		bucket.setAllPhotoBucket(((InterparkGalleryActivity)getActivity()).BUCKET_ALL_THUMBNAIL_PATH,((InterparkGalleryActivity)getActivity()).BUCKET_ALL_COUNT);

		// A fresh adapter is built on every callback, because onStart reruns the task each time
		// the fragment starts.
		mBucketListAdapter = new UserBucketAdapter(getActivity(), buckets);
		mLvBucket.setAdapter(mBucketListAdapter);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVideoGallery = getArguments().getBoolean(IS_VIDEO_GALLERY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.gallery_fragment_user_bucket_lib, null);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list is reloaded after returning to this screen.
		MediaStoreBucketsAsyncTask.execute(getActivity(), this, isVideoGallery);
	}
}
