package com.privania.app.camera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galranex.wawa.R;

/**
 * Title bar of the camera screens. Its children come from the layout: titlebar_button_left (back),
 * tvTitle (title, also the middle button) and titlebar_button_right; a screen may leave out the
 * buttons it does not use.
 */
public class TitleBar extends RelativeLayout {

	private TextView title;
	private View rightBtn;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.tvTitle);
		rightBtn = findViewById(R.id.titlebar_button_right);
		View leftBtn = findViewById(R.id.titlebar_button_left);
		if (leftBtn != null) {
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) getContext()).finish();
				}
			});
		}
	}

	public void setTitleTxt(String text) {
		title.setText(text);
	}

	/**
	 * Shows the image to the right of the title text.
	 */
	public void setTitleImg(int resId) {
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setMiddleBtnOnclickListener(OnClickListener listener) {
		title.setOnClickListener(listener);
	}

	public void setRightBtnOnclickListener(OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
	}
}
