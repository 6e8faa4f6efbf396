/*
 * Privacy settings screen: it sets the title and back icon, and the left title-bar button finishes
 * the activity. It fills two included rows, browse permission and block, with an icon and title.
 * Tapping a row goes through onClick, which starts the matching activity chosen by the row's view
 * id.
 */
package com.galranex.wawa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.abs.AuthorizableActivity;

public class PrivacyActivity extends AuthorizableActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		initViews();
	}
	
	private void initViews(){
        //---title bar在这里初始化---
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.setting_privacy); //设置标题内容

        ImageView ivLeft = (ImageView)findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);

        //标题栏左侧按钮
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PrivacyActivity.this.finish();
            }
        });	
        
        initMessageItem(R.id.browse_permission, R.drawable.icon_permission, R.string.setting_browse_permission);
        initMessageItem(R.id.blockes, R.drawable.icon_block, R.string.setting_block);
	}
	
	/**
	 * item_id must name a view containing item_icon and item_title children; the activity itself
	 * becomes the row's click listener, so onClick switches on item_id.
	 */
	private void initMessageItem(int item_id, int icon_id, int title_id){
		View message_item = findViewById(item_id);
		ImageView icon = (ImageView) message_item.findViewById(R.id.item_icon);
		icon.setImageResource(icon_id);
		
		TextView title = (TextView) message_item.findViewById(R.id.item_title);
		title.setText(getString(title_id));
		
		message_item.setOnClickListener(this);
	}

	/**
	 * Required by AuthorizableActivity; this screen takes no action after login.
	 */
	@Override
	public void onLoginSuccess() {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_permission:
			startActivity(new Intent(this, BrowsePermissionActivity.class));
			break;
		case R.id.blockes:
			startActivity(new Intent(this, BlockActivity.class));
			break;
		// Any other id is ignored.
		default:
			break;
		}
	}

}
