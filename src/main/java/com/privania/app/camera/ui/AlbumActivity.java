/*
 * Lets the user browse device photos album by album. A title button slides a folder list down from
 * above the screen, and the photo fragment changes to the tapped folder. paths holds the album
 * keys in list order, and albums maps each key to its Album. Both are filled once in onCreate and
 * then read by the adapter and switchFragmentByFolder. showFolderList tracks the drop-down state,
 * and listHeight, measured before the first draw, is the distance the list slides. A crop result
 * is forwarded to PhotoProcessActivity.
 */
package com.privania.app.camera.ui;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.ImageLoaderUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.privania.app.camera.CameraBaseActivity;
import com.privania.app.camera.fragment.AlbumFragment;
import com.privania.app.model.Album;
import com.privania.app.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends CameraBaseActivity{


	private List<String> paths=new ArrayList<>();
	private CommonAdapter albumAdapter;
	private Map<String, Album>albums;
	@InjectView(R.id.album_folders)ListView listFolders;
	@InjectView(R.id.disable_panel)View disablePanel;
	private TimeInterpolator animatorInterpolator;
	private boolean showFolderList;
	private int listHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		ButterKnife.inject(this);
		animatorInterpolator= AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_cubic);
		// findGalleries fills paths with the keys of the returned map. The next line needs at
		// least one album.
		albums= ImageUtils.findGalleries(this,paths,0);
		Album album=albums.get(paths.get(0));
		titleBar.setTitleTxt(album.getTitle());
		titleBar.setMiddleBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(showFolderList)
				{
					collapseFolders();
				}
				else
				{
					expandFolders();
				}
			}
		});
		disablePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				collapseFolders();
			}
		});
		// The list's height is only known once layout is done, so it is read just before the first
		// draw. The listener then removes itself, which makes this run once.
		listFolders.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				listFolders.getViewTreeObserver().removeOnPreDrawListener(this);
				listHeight=listFolders.getHeight();
				// Caps the drop-down at five rows. For example, 8 folders with a row height of
				// 60px give listHeight 300 and a list 300px tall.
				if(albumAdapter.getCount()>5)
				{
					int itemHeight=getResources().getDimensionPixelSize(R.dimen.camera_album_folder_height);
					listHeight=itemHeight*5;
					listFolders.getLayoutParams().height=listHeight;
				}
				// Parks the list exactly its own height above the top, so it is hidden until
				// expandFolders slides it to y 0.
				listFolders.setY(-listHeight);
				listFolders.setVisibility(View.VISIBLE);
				return true;
			}
		});
		switchFragmentByFolder(0);
		// The adapter is set here, after the listener was added but before any draw, so onPreDraw
		// always finds it.
		albumAdapter =new AlbumAdapter<String>(this,paths,R.layout.activity_album_folder_item);
		listFolders.setAdapter(albumAdapter);

	}

	class AlbumAdapter<T> extends CommonAdapter<T>
	{

		public AlbumAdapter(Context context, List<T> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			// Each item is a key from paths, looked up in albums. The preview uses the album's
			// first photo, so every album must hold at least one photo.
			Album album=albums.get(item);
			helper.setText(com.imagezoom.R.id.title,album.getTitle());
			helper.setText(R.id.count, String.valueOf(album.getPhotos().size()));
			ImageLoaderUtils.displayLocalImage(((PhotoItem) album.getPhotos().get(0)).getImageUri(), (ImageView) helper.getView(R.id.preview), WawaApplication.displayImageOptions);
		}

		@Override
		public void setListeners(CommonViewHolder commonViewHolder) {
			commonViewHolder.getView(R.id.album_folder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The clicked view's tag holds its CommonViewHolder, and its position is the
					// folder's index in paths.
					CommonViewHolder holder=(CommonViewHolder) view.getTag();
					switchFragmentByFolder(holder.getPosition());
					collapseFolders();
				}
			});
		}
	}

	private void expandFolders() {
		// The panel covers the content so that a tap outside the list collapses it.
		disablePanel.setVisibility(View.VISIBLE);
		titleBar.setTitleImg(R.drawable.camera_collapse);
		animateListFolders(true);
		showFolderList =true;
	}
	private void collapseFolders() {
		disablePanel.setVisibility(View.GONE);
		titleBar.setTitleImg(R.drawable.camera_expand);
		animateListFolders(false);
		showFolderList =false;
	}

	private void animateListFolders(boolean down) {
		// Draws the list into a hardware layer so the 300ms slide does not redraw each row every
		// frame.
		listFolders.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		listFolders.buildLayer();

		if (down) {
			// Scrolls the list back to its first folder before it slides into view.
			listFolders.setSelection(0);
			listFolders.animate().y(0).setDuration(300)
					.setInterpolator(animatorInterpolator);
		} else {
			listFolders.animate().y(-listHeight).setDuration(300)
					.setInterpolator(animatorInterpolator);
		}
	}

	private void switchFragmentByFolder(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Album album=albums.get(paths.get(position));
		Fragment fragment = AlbumFragment.newInstance(album.getPhotos());
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved.
		fragmentManager.beginTransaction().replace(R.id.album_fragment, fragment).commitAllowingStateLoss();
		titleBar.setTitleTxt(album.getTitle());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent result) {
		// 6709: result of the crop screen
		if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, PhotoProcessActivity.class);
			// Passes the topic id on to the next screen only when this activity was started with a
			// non-empty one.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("intent topic id")))
			{
				intent.putExtra("intent topic id", getIntent().getStringExtra("intent topic id"));
			}
			// The cropped image's URI becomes the data of the PhotoProcessActivity intent.
			intent.setData(result.getData());
			startActivity(intent);
		}
	}
}
