/*
 * Shows one folder's photos in a grid and sends a tapped photo either back to the screen that
 * asked for it or on to photo processing. The photo list travels in the fragment arguments, set by
 * newInstance and read back in onCreateView, and the click handler reads that same list by
 * position.
 */
package com.privania.app.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.util.ImageLoaderUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.privania.app.camera.CameraManager;
import com.privania.app.model.PhotoItem;
import com.privania.base.BaseActivity;

import java.util.ArrayList;

/**
 * Grid of the photos of one folder. A tapped photo goes back to the direct-message screen when
 * the album was opened for one, otherwise on to photo processing.
 */
public class AlbumFragment extends Fragment {

	private static final String PHOTOS = "photos";

	/**
	 * Keeping the list in the arguments rather than a field lets it survive when the system
	 * recreates the fragment.
	 */
	public static AlbumFragment newInstance(ArrayList<PhotoItem> photos) {
		AlbumFragment fragment = new AlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(PHOTOS, photos);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album, container, false);
		GridView photoGrid = (GridView) view.findViewById(R.id.album_grid);
		// The grid's adapter and the click listener share this list, so a grid position maps
		// straight to the photo it shows.
		final ArrayList<PhotoItem> photos = getArguments().getParcelableArrayList(PHOTOS);
		photoGrid.setAdapter(new CommonAdapter<PhotoItem>(getActivity(), photos, R.layout.item_album_photo) {
			@Override
			public void convert(CommonViewHolder helper, PhotoItem item) {
				ImageLoaderUtils.displayLocalImage(item.getImageUri(), (ImageView) helper.getView(R.id.photo),
						WawaApplication.displayImageOptions);
			}

			@Override
			public void setListeners(CommonViewHolder commonViewHolder) {
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onPhotoClick(photos.get(position));
			}
		});
		return view;
	}

	private void onPhotoClick(PhotoItem photo) {
		Activity activity = getActivity();
		// DirectMessageActivity 以 "intent direct message" 打开相册，选中的图片直接返回
		if (activity.getIntent().getBooleanExtra("intent direct message", false)) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("intent photo item", photo));
			activity.finish();
		} else {
			// The host must be a BaseActivity or this cast fails; the topic id is passed on as it
			// is, null when the intent carries none.
			CameraManager.getInst().processPhotoItem((BaseActivity) activity, photo,
					activity.getIntent().getStringExtra("intent topic id"));
		}
	}
}
