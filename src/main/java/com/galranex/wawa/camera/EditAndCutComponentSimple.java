/*
 * Runs a three-step photo-editing flow: an album list, then a photo list for the chosen album,
 * then a rotate-and-crop editor. Each step is shown as its own modal navigation activity. The
 * constructor prepares the album and photo list options once. Each delegate callback dismisses the
 * screen that fired it and opens the next one, passing the chosen AlbumSqlInfo and ImageSqlInfo
 * forward. The editor's bitmap is handed to FragmentEditTag with a FromCamera flag of false.
 * componentHelper is created from the first activity that reaches a show method when it is still
 * null, and is reused after that.
 */
package com.galranex.wawa.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galranex.wawa.R;
import com.galranex.wawa.util.LogUtil;

import java.util.Arrays;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.type.ActivityAnimType;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAlbumComponentOption;
import org.lasque.tusdk.impl.components.album.TuAlbumListFragment;
import org.lasque.tusdk.impl.components.album.TuAlbumListOption;
import org.lasque.tusdk.impl.components.album.TuPhotoListFragment;
import org.lasque.tusdk.impl.components.album.TuPhotoListOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * Registered as the delegate on every fragment it creates, so this one instance receives the album
 * selection, photo selection, edit and error callbacks of the flow.
 */
public class EditAndCutComponentSimple extends SimpleBase implements
		TuAlbumListFragment.TuAlbumListFragmentDelegate,
		TuPhotoListFragment.TuPhotoListFragmentDelegate,
		TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {

	/**
	 * Built once in the constructor; showAlbum and showPhotoList take a new fragment from these
	 * options on every call.
	 */
	TuAlbumComponentOption componentOption;
	TuAlbumListOption albumListOption;
	TuPhotoListOption photoListOption;

	public EditAndCutComponentSimple() {
		super(2, R.string.camera_edit);

		componentOption = new TuAlbumComponentOption();
		albumListOption = componentOption.albumListOption();
		// 禁止自动跳转到相片列表
		albumListOption.setDisableAutoSkipToPhotoList(true);
		// 自定义相册列表视图组件
		albumListOption.setComponentClazz(FragmentAlbumList.class);
		// The root layout id is taken from the custom fragment class so the option and the
		// fragment it creates stay paired.
		albumListOption.setRootViewLayoutId(FragmentAlbumList.getLayoutId());
		albumListOption.setCellLayoutId(R.layout.demo_album_list_cell);

		photoListOption = componentOption.photoListOption();
		// 自定义相片列表视图组件
		photoListOption.setComponentClazz(FragmentPhotoList.class);
		photoListOption.setRootViewLayoutId(FragmentPhotoList.getLayoutId());
		photoListOption.setHeaderLayoutId(R.layout.demo_photo_list_header);
	}

	@Override
	public void showSimple(Activity activity) {
		showAlbum(activity, TuAnimType.push, TuAnimType.pop);
	}

	/**
	 * 开启相册选择组件
	 *
	 * @param activity
	 *            用于打开新Activity，关联生命周期
	 * @param in
	 *            当前Activity动画
	 * @param out
	 *            下一个Activity动画
	 */
	public void showAlbum(Activity activity, ActivityAnimType in,
                          ActivityAnimType out) {
		// Without an activity there is nothing to host the modal, so the call does nothing.
		if (activity == null)
			return;

		if (componentHelper == null) {
			componentHelper = new TuSdkHelperComponent(activity);
		}

		// The delegate must be set before presenting, or the album choice would never reach
		// onTuAlbumFragmentSelected.
		TuAlbumListFragment fragment = this.albumListOption.fragment();
		fragment.setDelegate(this);

		componentHelper.presentModalNavigationActivity(fragment, in, out, false);
	}

	@Override
	public void onTuAlbumFragmentSelected(
			TuAlbumListFragment albumListFragment, AlbumSqlInfo albumSqlInfo) {
		android.app.Activity activity = albumListFragment.getActivity();

		if(albumListFragment != null){
			albumListFragment.hubDismissRightNow();//关闭提示指示器
			albumListFragment.dismissActivityWithAnim(TuAnimType.push);//关闭当前流程控制器
		}

		// The activity was read from the album fragment before it was dismissed, and it now hosts
		// the photo list.
		showPhotoList(activity, albumSqlInfo, TuAnimType.push, TuAnimType.pop);
	}

	/**
	 * 开启选择图片组件
	 *
	 * @param activity
	 *            用于打开新Activity，关联生命周期
	 * @param albumSqlInfo
	 *            相册信息
	 * @param in
	 *            当前Activity动画
	 * @param out
	 *            下一个Activity动画
	 */
	public void showPhotoList(Activity activity, AlbumSqlInfo albumSqlInfo,
                              ActivityAnimType in, ActivityAnimType out) {
		// componentHelper is normally already set by showAlbum; it is created here only when
		// showPhotoList is called first.
		if (componentHelper == null) {
			componentHelper = new TuSdkHelperComponent(activity);
		}

		TuPhotoListFragment photolistFragment = photoListOption.fragment();
		// Stored on the fragment so onTuPhotoFragmentSelected can read it back through
		// getAlbumInfo.
		photolistFragment.setAlbumInfo(albumSqlInfo);
		photolistFragment.setDelegate(this);

		componentHelper.presentModalNavigationActivity(photolistFragment, in,
				out, false);
	}

	/**
	 * 选择图片后关闭相片列表，并进入编辑裁剪组件
	 *
	 * @param photolistFragemt
	 *            图片列表选择组件
	 * @param imageSqlInfo
	 *            图片信息
	 *
	 */
	@Override
	public void onTuPhotoFragmentSelected(TuPhotoListFragment photolistFragemt,
                                          ImageSqlInfo imageSqlInfo) {
		// If no album info is recovered, openEditTurnAndCut returns early and the editor is not
		// opened.
		AlbumSqlInfo albumSqlInfo = null;
		if (photolistFragemt != null)
			albumSqlInfo = photolistFragemt.getAlbumInfo();

		android.app.Activity activity = photolistFragemt.getActivity();

		photolistFragemt.hubDismissRightNow();//关闭提示指示器
		photolistFragemt.dismissActivityWithAnim(TuAnimType.push);//关闭当前流程控制器

		// Both animations are pop here, unlike the push and pop pair used for the list screens.
		openEditTurnAndCut(activity, albumSqlInfo, imageSqlInfo, TuAnimType.pop,
				TuAnimType.pop);
	}

	/**
	 * 选择图片后进入编辑组件
	 *
	 * @param activity
	 *            用于打开新Activity，关联生命周期
	 * @param albumSqlInfo
	 *            相册信息
	 * @param imageSqlInfo
	 *            要处理的图片
	 * @param in
	 *            当前Activity动画
	 * @param out
	 *            下一个Activity动画
	 */
	public void openEditTurnAndCut(Activity activity,
                                   AlbumSqlInfo albumSqlInfo, ImageSqlInfo imageSqlInfo,
                                   ActivityAnimType in, ActivityAnimType out) {
		// All three are required because the album and image are attached to the editor fragment
		// and read again in onTuEditTurnAndCutFragmentEdited, which stops without them.
		if (activity == null || albumSqlInfo == null || imageSqlInfo == null)
			return;

		if (componentHelper == null) {
			componentHelper = new TuSdkHelperComponent(activity);
		}

		// A fresh editor option is built on every call, unlike the list options, which are held in
		// fields.
		TuEditTurnAndCutOption editOption = new TuEditTurnAndCutOption();
		//显示滤镜分组和滤镜列表
		editOption.setEnableFilters(true);
		editOption.setEnableFiltersHistory(true);
		// 禁用滤镜分组标题
		editOption.setDisplayFiltersSubtitles(false);
		// 只显示指定的滤镜
		String[] filters = new String[]{ "Brilliant", "SkinSugar", "SkinPowder", "Lomo", "Clear", "Morning", "Summersunshine", "Holidaysunshine", "Wintersunshine"};
		editOption.setFilterGroup(Arrays.asList(filters));

		// Crop output is a fixed 640 by 640 square.
		editOption.setCutSize(new TuSdkSize(640, 640));
		editOption.setAutoRemoveTemp(true);
		editOption.setShowResultPreview(false);

		editOption.setComponentClazz(FragmentEditTurnAndCut.class);
		editOption
				.setRootViewLayoutId(R.layout.tusdk_impl_component_edit_turn_and_cut_fragment);

		// The cast holds only because setComponentClazz above names FragmentEditTurnAndCut;
		// changing that class without changing this cast would throw ClassCastException.
		FragmentEditTurnAndCut fragment = (FragmentEditTurnAndCut) editOption
				.fragment();
		fragment.setAlbumSqlInfo(albumSqlInfo);
		fragment.setImageSqlInfo(imageSqlInfo);
		fragment.setDelegate(this);
		componentHelper.presentModalNavigationActivity(fragment, in, out,
				false);
	}


	@Override
	public void onTuEditTurnAndCutFragmentEdited(
			TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		AlbumSqlInfo albumSqlInfo = null;
		ImageSqlInfo imageSqlInfo = null;
		// Only the custom fragment carries album and image info, so any other editor fragment
		// leaves both null and reaches the log in the else branch.
		if (fragment instanceof FragmentEditTurnAndCut) {
			FragmentEditTurnAndCut tmpFragment = (FragmentEditTurnAndCut) fragment;
			albumSqlInfo = tmpFragment.getAlbumSqlInfo();
			imageSqlInfo = tmpFragment.getImageSqlInfo();
		}

		if (fragment != null && albumSqlInfo != null && imageSqlInfo != null) {
			fragment.hubDismissRightNow();//关闭提示指示器
			fragment.dismissActivityWithAnim(TuAnimType.push);//关闭当前流程控制器
			// The editor is already dismissed at this point, so a result with no image ends the
			// flow with no next screen.
			Bitmap bm = result.image;

			if (bm != null) {
				Bundle b = new Bundle();
				// The bitmap travels in the argument bundle under the key Bitmap; FromCamera false
				// marks the album path, while the camera component sends true with the same keys.
				b.putParcelable("Bitmap", bm);
				b.putBoolean("FromCamera", false);

				FragmentEditTag fragmentEditTag = new FragmentEditTag();
				fragmentEditTag.setArguments(b);

				fragmentEditTag.setAlbumSqlInfo(albumSqlInfo);
				fragmentEditTag.setImageSqlInfo(imageSqlInfo);
				// The tag screen is presented from the editor fragment that was just dismissed,
				// not through componentHelper.
				fragment.presentModalNavigationActivity(fragmentEditTag, TuAnimType.push, TuAnimType.pop, false);
			}
			TLog.d("onTuEditTurnAndCutFragmentEdited: %s", result);
		} else {
			LogUtil.d("EditReturn", "Fatal error: there's no album or image sql info");
		}
	}

	@Override
	public boolean onTuEditTurnAndCutFragmentEditedAsync(
			TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		TLog.d("onTuEditTurnAndCutFragmentEditedAsync: %s", result);
		// The asynchronous callback only logs; all navigation after an edit happens in
		// onTuEditTurnAndCutFragmentEdited.
		return false;
	}

	/**
	 * 控制器发生错误
	 *
	 * @param fragment
	 *            当前控制器
	 * @param result
	 *            当前返回结果
	 * @param error
	 *            错误信息
	 */
	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result,
								 Error error) {
		// Errors are only logged; the current screen is neither dismissed nor reopened.
		TLog.d("onComponentError: fragment - %s, result - %s, error - %s", fragment, result, error);
	}
}
