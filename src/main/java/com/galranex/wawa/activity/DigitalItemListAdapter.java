/*
 * Binds SystemInfo items into rows of digit label, title and description. The label is the first
 * entry of the item's title digits, and the title is the item title with its first run of digits
 * removed. The three-argument constructor shows the digit label by default.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.view.View;

import com.galranex.wawa.R;
import com.galranex.wawa.model.SystemInfo.Item;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;

import java.util.List;

public class DigitalItemListAdapter extends CommonAdapter<Item> {
	private boolean showDigitsTitle;
	public DigitalItemListAdapter(Context context, List<Item> mDatas, int itemLayoutId) {
		this(context, mDatas, itemLayoutId, true /*showDigitsTitle*/);
	}
	public DigitalItemListAdapter(Context context, List<Item> mDatas,
			int itemLayoutId, boolean showDigitsTitle) {
		super(context, mDatas, itemLayoutId);
		this.showDigitsTitle = showDigitsTitle;
	}

	@Override
	public void convert(CommonViewHolder helper, Item item) {
		String digitValue = "";
		List<String> digits = item.getItemTitleDigits();
		if (digits != null && !digits.isEmpty()) {
			digitValue = digits.get(0);
		}
		String title = stripDigits(item.getItemTitle());
		
		// When false, the digit view keeps whatever visibility the layout gives it; its text is
		// still set.
		if (this.showDigitsTitle)
			helper.setVisibility(R.id.hint_recommend_item_digit, View.VISIBLE);
		helper.setText(R.id.hint_recommend_item_digit, digitValue);
		helper.setText(R.id.hint_recommend_item_title, title);
		helper.setText(R.id.hint_recommend_item_desc, item.getItemDescription());
	}

	/**
	 * Removes only the first run of digits and maps null to an empty string, so "Top10 picks 2"
	 * becomes "Top picks 2".
	 */
	static String stripDigits(String value) {
		return value == null ? "" : value.replaceFirst("\\d+", "");
	}

	@Override
	public void setListeners(CommonViewHolder helper) {

	}

}
