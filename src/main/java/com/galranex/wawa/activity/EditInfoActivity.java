/*
 * Lets the user set a profile picture, nickname and introduction, either while registering or when
 * updating an existing profile, as chosen by a boolean intent extra. Tapping the picture opens a
 * dialog that starts either the camera, which writes to a file in the cache directory, or the
 * gallery picker. Either result is sent to a square crop activity, whose returned bitmap is shown
 * and saved as mFileUpload. The register or update button runs isInfoWarning and, if nothing is
 * missing, posts the fields as a form. On success the returned user info is stored, RESULT_OK is
 * set and the main activity opens.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.SignInResponse;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowAppHttpResponseDelegator;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.ImageTools;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.CommonBottomDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class EditInfoActivity extends Activity implements OnClickListener {
	public static final String TAG = "EditInfoActivity";

	public static final String Intent_ISREGIST = "isregist";

	private boolean isRegist;
	private CircleImageView ivUserImage;
	private EditText etNickname;
	private EditText etIntroducution;
	
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart
	 * and move to the next step.
	 */
	private final int CAMERA_WITH_DATA = 4;
	private final int PHOTO_PICKED_WITH_DATA = 5;
	private final int CROP_PHOTO_DATA = 6;
	/**
	 * Cropped picture saved to the cache directory. It is null until a crop succeeds, and
	 * isInfoWarning treats null or a missing file as no new picture.
	 */
	private File mFileUpload;
	/**
	 * Directory on external storage shared by the camera output file, temp_head_icon.jpg, and the
	 * saved cropped picture.
	 */
	private String CACHE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Android/data/com.galranex.wawa.activity/cache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);

		initView();
	}

	/**
	 * Opens the screen without waiting for a result. The overload below starts it for a result, so
	 * the caller receives RESULT_OK after a successful save.
	 */
	public static void toEditInfoActivity(Activity ctx, boolean isRegist) {
		Intent i = new Intent(ctx, EditInfoActivity.class);
		i.putExtra(Intent_ISREGIST, isRegist);
		ctx.startActivity(i);
	}

	public static void toEditInfoActivity(Activity ctx, boolean isRegist, int requestCode) {
		Intent i = new Intent(ctx, EditInfoActivity.class);
		i.putExtra(Intent_ISREGIST, isRegist);
		ctx.startActivityForResult(i, requestCode);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnRegist.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		// A missing extra defaults to update mode.
		isRegist = getIntent().getBooleanExtra(Intent_ISREGIST, false);

		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(this);
		findViewById(R.id.titlebar_button_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditInfoActivity.this.finish();
			}
		});

		ivUserImage = (CircleImageView) findViewById(R.id.ivUserImage);
		ivUserImage.setOnClickListener(this);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etIntroducution = (EditText) findViewById(R.id.etIntroducution);

		if (isRegist) {
			btnRegist.setVisibility(View.VISIBLE);
			btnUpdate.setVisibility(View.GONE);
			tvTitle.setText(R.string.login_edit_info);
		} else {
			btnRegist.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.setting_portfolio);

			// Update mode fills the fields from the stored sign-in JSON. Any failure while reading
			// or parsing it is printed and leaves the fields empty.
			try {
				String userInfoJson = AppInfoUtil.getUserInfoString();
				SignInResponse userinfo = JSON.parseObject(userInfoJson,
						SignInResponse.class);
				ImageLoaderHelper.displayImage(R.drawable.icon_default, ivUserImage,
						userinfo.getUserInfo().getProfileImgURL());
				etNickname.setText(userinfo.getUserInfo().getUserName());
				etIntroducution.setText(userinfo.getUserInfo().getDesc());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 從相簿中選取照片
	 */
	protected void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 拍照獲取大頭照
	 */
	protected void doTakePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The directory is created first so the camera can write its full-size picture to the
		// given EXTRA_OUTPUT file. Because the picture goes to that file, onActivityResult
		// rebuilds the same path rather than reading the returned intent.
		File mkdirFile = new File(CACHE_FILE_PATH);
		mkdirFile.mkdirs();
		Uri imageUri = Uri.fromFile(new File(mkdirFile, "temp_head_icon.jpg"));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);

	}

	// 上傳用戶信息到服務器
	private void postUserProfile() {
		// Name and description are always sent as UTF-8 form fields; the picture is sent as
		// profile_img only when a cropped file exists.
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");

		// RequestParams.put with a File declares FileNotFoundException; if it is thrown, the
		// request is still sent, without a picture.
		try {
			if (mFileUpload != null && mFileUpload.exists())
				params.put("profile_img", mFileUpload);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("name", etNickname.getText().toString());
		params.put("description", etIntroducution.getText().toString());

		String url = NetConstants.URL_EDIT_PROFILE;
		RequestClient.getInstance().postFormParams(url,
				params,
				new WowAppHttpResponseDelegator<SignInResponse>(
						SignInResponse.class, this) {
					@Override
					public void onSuccess(SignInResponse response) {
						// Saves the returned user info as the logged-in state and sets RESULT_OK
						// before opening the main activity, so a caller that started this screen
						// for a result sees success.
						AppInfoUtil.markLoginAndSaveUserInfo(response);
						// 通知登錄成功
						setResult(RESULT_OK);
						MainActivity.showMainActivty(EditInfoActivity.this);
					}

					@Override
					public void onFailure(ErrorResponse response) {
						Toast.makeText(EditInfoActivity.this,
								response.getErrorResponse().getErrMsg(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 選擇更換大頭貼
	private void showHeadChangeDialog() {
		final CommonBottomDialog dialog = new CommonBottomDialog(this);
		dialog.setFirstButton(R.string.setting_takephoto, new OnClickListener() { // 拍張大頭貼

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The camera output file lives on external storage, so the camera is only started
				// while that storage is mounted; otherwise a toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {  //判斷記憶卡
					doTakePhoto();
				} else {
					Toast.makeText(EditInfoActivity.this, "SD卡不存在或不可用，相机无法启动", Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog.setSecondButton(R.string.setting_selctorphoto, new OnClickListener() { // 從相簿選取一張照片

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doPickPhotoFromGallery();
			}
		});
	}

	/**
	 * @param uri
	 *            原始图片
	 */
	public void doPhotoCrop(Uri uri) {

		// Asks a crop activity for a 1:1 crop scaled to 200 by 200. Through return-data it also
		// asks for the bitmap in the result's "data" extra, which the CROP_PHOTO_DATA case reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_PHOTO_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(EditInfoActivity.class, "resultCode=" + resultCode + ",requestCode="
				+ requestCode);
		// Cancelled or failed steps are ignored, so an earlier mFileUpload stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CAMERA_WITH_DATA: { // 照相完成，原圖存在臨時緩存的/temp_head_icon.jpg，并进行裁剪

					doPhotoCrop(Uri.fromFile(new File(CACHE_FILE_PATH
							+ "/temp_head_icon.jpg")));  //裁剪圖片
					break;
				}
				case PHOTO_PICKED_WITH_DATA: { // 选图完成,裁剪图片
					LogUtil.d(EditInfoActivity.class, "剪裁圖片---------");
					// For a gallery pick, the chosen image arrives as the result intent's data
					// URI.
					doPhotoCrop(data.getData());  //裁剪圖片
					break;
				}
				case CROP_PHOTO_DATA: { // 裁剪完成，将结果存出来
					try {
						// 获取extra中存出的临时图片
						Bitmap head = data.getParcelableExtra("data");
						// 更新UI
						if (head != null) {
							ivUserImage.setImageBitmap(head);
						}
						// Writes the cropped bitmap to the cache directory; if this throws, the
						// error is logged and mFileUpload keeps its previous value.
						mFileUpload = ImageTools.savePhotoToSDCard(head, CACHE_FILE_PATH,
								"wawa_profile");

					} catch (Exception e) {
						LogUtil.e(EditInfoActivity.class, e.getMessage(), e);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivUserImage: {
				// 選擇更換大頭貼
				showHeadChangeDialog();
				break;
			}
			// Both buttons submit the same form; only one of them is visible, depending on the
			// mode.
			case R.id.btnRegist:
			case R.id.btnUpdate:
				if (!isInfoWarning()) {
					postUserProfile();
				}
				break;
			case R.id.ivLeft:
				finish();
				break;
		}
	}

	/**
	 * Returns true and shows a toast for the first missing piece, checked in the order picture,
	 * nickname, introduction. A new cropped picture always satisfies the picture check. Without
	 * one, registration fails, and an update passes only if the stored user info has a non-empty
	 * profile image URL.
	 */
	private boolean isInfoWarning() {
		if (mFileUpload == null || !mFileUpload.exists()) {
			if (isRegist) {
				Toast.makeText(EditInfoActivity.this,
						getString(R.string.login_thumbnail_warning),
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				String userInfoJson = AppInfoUtil.getUserInfoString();
				if (TextUtils.isEmpty(userInfoJson)) {
					Toast.makeText(EditInfoActivity.this,
							getString(R.string.login_thumbnail_warning),
							Toast.LENGTH_SHORT).show();
					return true;
				} else {
					SignInResponse userinfo = JSON.parseObject(userInfoJson,
							SignInResponse.class);
					if (TextUtils.isEmpty(userinfo.getUserInfo().getProfileImgURL())) {
						Toast.makeText(EditInfoActivity.this,
								getString(R.string.login_thumbnail_warning),
								Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}

		}
		if (TextUtils.isEmpty(etNickname.getText())) {
			Toast.makeText(EditInfoActivity.this,
					getString(R.string.login_nickname_warning), Toast.LENGTH_SHORT).show();
			return true;
		}
		if (TextUtils.isEmpty(etIntroducution.getText())) {
			Toast.makeText(EditInfoActivity.this,
					getString(R.string.login_introduction_warning), Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

}
