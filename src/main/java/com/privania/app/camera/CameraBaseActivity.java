package com.privania.app.camera;

import android.os.Bundle;

import com.galranex.wawa.R;
import com.privania.app.camera.view.TitleBar;
import com.privania.base.BaseActivity;

/**
 * Base of the camera-flow screens. After setContentView, titleBar holds the layout's title_bar
 * (null if the layout has none).
 */
public class CameraBaseActivity extends BaseActivity {

	protected TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraManager.getInst().addActivity(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
	}

	@Override
	protected void onDestroy() {
		CameraManager.getInst().removeActivity(this);
		super.onDestroy();
	}
}
