/*
 * Builds a vertical column of category labels from the category list passed in the intent. A
 * single ElementCategoryFrament is shared by all categories: picking a label bolds it, slides the
 * cursor beside it and tells the fragment to load that category. currentSelectedTextView holds the
 * bold label so that the next click can reset it. The fragment must exist before selectCategory
 * first runs, which is why the first category creates it.
 */
package com.privania.app.camera.ui;

import android.animation.TimeInterpolator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.paster.PasterCategoryList;
import com.privania.app.camera.CameraBaseActivity;
import com.privania.app.camera.fragment.ElementCategoryFrament;

import java.util.List;

/**
 * 更多表情界面 <br>
 * 1、从网络获取表情内容，更新UI； <br>
 * 2、选择表情返回编辑界面；
 */
public class MoreElementActivity extends CameraBaseActivity {

	private List<PasterCategoryList> elementCategory;
	@InjectView(R.id.indicator)LinearLayout linearLayout;
	@InjectView(R.id.slide_cursor)View sildeCursor;
	private TextView currentSelectedTextView;
	@InjectView(R.id.scrollView)ScrollView scrollView;
	private TimeInterpolator animatorInterpolator;
	private static final long ANIMATION_DURATION = 300;
	public static final String INTENT_STICKER = "intent sticker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_element);
		ButterKnife.inject(this);
		// The caller must supply this extra, because initView iterates over it without a null
		// check.
		elementCategory=(List<PasterCategoryList>) getIntent().getSerializableExtra("extra element category");
		animatorInterpolator= AnimationUtils.loadInterpolator(this, android.R.interpolator.accelerate_decelerate);
		initView();
	}
	private ElementCategoryFrament fragment;
	FragmentManager manager;
	private void initView() {
		manager = getSupportFragmentManager();
		for(int i=0;i<elementCategory.size();i++) {
			final TextView textView = new TextView(this);
			final PasterCategoryList pasterCategoryList = elementCategory.get(i);
			textView.setHeight(getResources().getDimensionPixelSize(R.dimen.camera_more_element_category_text_height));
			textView.setText(elementCategory.get(i).getName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.camera_more_element_category_padding), 0, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.default_text_light));
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,0,0,getResources().getDimensionPixelSize(R.dimen.camera_more_element_category_height));
			textView.setLayoutParams(layoutParams);
			if (i == 0) {
				// The fragment is created before selectCategory is called, because selectCategory
				// calls setCategory on it.
				fragment = ElementCategoryFrament.newInstance(pasterCategoryList.getID());
				selectCategory(textView, pasterCategoryList);
				manager.beginTransaction().replace(R.id.more_element, fragment).commitAllowingStateLoss();
				// Screen positions are only valid after layout, so the first label is selected
				// again just before its first draw to place the cursor correctly. This also asks
				// the fragment to load the category again. Returning false cancels that one draw
				// pass, and the listener removes itself.
				textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						selectCategory(textView, pasterCategoryList);
						textView.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
			}
			linearLayout.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// currentSelectedTextView is already set by the first category's selection, so
					// the previous label can be un-bolded here before the new one is selected.
					currentSelectedTextView.setTypeface(Typeface.DEFAULT);
					currentSelectedTextView.setBackgroundResource(R.color.transparent);
					selectCategory((TextView) view, pasterCategoryList);
				}
			});

		}
	}
	private void selectCategory(TextView textView,PasterCategoryList pasterCategoryList) {
		currentSelectedTextView = textView;
		currentSelectedTextView.setTypeface(Typeface.DEFAULT_BOLD);
		int[] postionOffset=new int[2];
		currentSelectedTextView.getLocationOnScreen(postionOffset);
		int[] containerOffset=new int[2];
		scrollView.getLocationOnScreen(containerOffset);
		// Subtracting the scroll view's screen top gives the label's offset inside the visible
		// area, and adding scrollY turns that into an offset in the scrolled content. For example,
		// a scroll view top at 200, a label at 350 and scrollY 100 give a cursor y of 250.
		sildeCursor.animate().y(scrollView.getScrollY()+postionOffset[1]-containerOffset[1]).setDuration(ANIMATION_DURATION)
				.setInterpolator(animatorInterpolator);
		fragment.setCategory(pasterCategoryList.getID());
	}
}
