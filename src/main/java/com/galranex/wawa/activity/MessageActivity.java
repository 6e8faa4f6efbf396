/*
 * Shows five message categories, each with an unread badge, and opens MessageInfoActivity with the
 * matching type when a row is clicked. Counts come from a CheckNewMessage passed in the launch
 * intent, and later from ACTION_UPDATE_ME events registered through Events. Each event is stored
 * and then routed through MessageHandler to updataNewMessageUI. Every resume asks WawaApplication
 * to refresh new messages, and the receiver is unregistered in onDestroy.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.CheckNewMessage;
import com.galranex.wawa.util.CheckNewMessageTimer;

import java.lang.ref.WeakReference;

public class MessageActivity extends Activity implements View.OnClickListener{

	private static final String INTENT_USER_ID = "user id";
	private static final String INTENT_NEW_MESSAGE = "new message";
	
	/**
	 * Badges cap their text: counts above MAX_LINITATION_FOR_SHOW are shown as this string.
	 */
	private static final String OVER_MAX_LINITATION_STRING = "99+";
	private static final int MAX_LINITATION_FOR_SHOW = 99;
	
	
	/**
	 * Holds the activity weakly so pending handler messages do not keep it alive after destroy.
	 */
	private MessageHandler handler = new MessageHandler((WeakReference<MessageActivity>) new WeakReference(this));
	private CheckNewMessage newMsg;
	private int userId;
	
	private static class MessageHandler extends Handler {
		protected static final int MSG_UPDATE_NEW_UI = 1;
		private WeakReference<MessageActivity> weakReference;
		protected MessageHandler(WeakReference<MessageActivity> wk) {
			this.weakReference = wk;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MessageActivity activity = weakReference.get();
			// A collected activity means the message is dropped.
			if (activity == null) return;
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;
			switch (msg.what) {
			case MSG_UPDATE_NEW_UI:
				activity.updataNewMessageUI();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Registered in onCreate and removed in onDestroy; it stores the payload before posting, so
	 * the handler reads the newest counts.
	 */
	BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch(intent.getAction()) {
			case CheckNewMessageTimer.ACTION_UPDATE_ME:
				newMsg = (CheckNewMessage)intent.getSerializableExtra("intent_message");
				handler.sendEmptyMessage(MessageHandler.MSG_UPDATE_NEW_UI);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		Intent intent = getIntent();
		if (intent.hasExtra(INTENT_USER_ID)) {
			// Without the extra, userId stays 0; with it, -1 is only the fallback default.
			userId = intent.getIntExtra(INTENT_USER_ID, -1);
		}
		initView();
		Events.registerEvent(CheckNewMessageTimer.ACTION_UPDATE_ME, mItemViewListClickReceiver);
	}
	
	public static void toMessageActivity(Context ctx, int userId, CheckNewMessage newMsg) {
		Intent i = new Intent(ctx, MessageActivity.class);
		i.putExtra(INTENT_NEW_MESSAGE, newMsg);
		i.putExtra(INTENT_USER_ID, userId);
		ctx.startActivity(i);
	}
	
	private void initView() {
		((ImageView)findViewById(R.id.ivLeft)).setImageResource(R.drawable.icon_back);
		findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.message_message);
		
		// Each row shares a layout with item_icon, item_title and item_count views, and this
		// activity handles its clicks.
		initMessageItem(R.id.message_private, R.drawable.icon_message_private, R.string.me_direct_messages);
		initMessageItem(R.id.message_new_fans, R.drawable.icon_message_follow, R.string.me_new_fans);
		initMessageItem(R.id.message_like, R.drawable.icon_message_like, R.string.me_praise);
		initMessageItem(R.id.message_review, R.drawable.icon_message_review, R.string.me_review);
		initMessageItem(R.id.message_commune, R.drawable.icon_message_commune, R.string.me_commune);
		
		Intent intent = getIntent();
		// The initial badges come from the launch intent; later ones come from broadcasts.
		if (intent.hasExtra(INTENT_NEW_MESSAGE)) {
			newMsg = (CheckNewMessage) intent.getSerializableExtra(INTENT_NEW_MESSAGE);
			updataNewMessageUI();
		}
		
		
	}
	
	private void initMessageItem(int item_id, int icon_id, int title_id) {
		View message_item = findViewById(item_id);
		ImageView icon = (ImageView)message_item.findViewById(R.id.item_icon);
		icon.setImageResource(icon_id);
		
		TextView title = (TextView)message_item.findViewById(R.id.item_title);
		title.setText(getString(title_id));
		
		message_item.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the counts can refresh after returning from a detail screen.
		WawaApplication.refreshNewMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Events.unregisterEvent(mItemViewListClickReceiver);
	}

	private void updataNewMessageUI() {
		// With no message or no numbers, the badges keep whatever they showed before.
		if (newMsg == null) return;
		
		CheckNewMessage.NewMessageNumbers newMsgNumbers = newMsg.getNumbers();
		if (newMsgNumbers == null) {
			return;
		}
		updateMessageItemCountUI(R.id.message_private, newMsgNumbers.getNewDirectMessageCount());
		updateMessageItemCountUI(R.id.message_new_fans, newMsgNumbers.getNewFollowerCount());
		updateMessageItemCountUI(R.id.message_like, newMsgNumbers.getNewLikesCount());
		updateMessageItemCountUI(R.id.message_review, newMsgNumbers.getNewCommentsCount());
		updateMessageItemCountUI(R.id.message_commune, newMsgNumbers.getNewSysNotifyCount());
	}

	/**
	 * Example: a count of 0 hides the badge, 5 shows "5", and 150 (over 99) shows "99+".
	 */
	private void updateMessageItemCountUI(int item_id, int count) {
		View item = findViewById(item_id);
		TextView title = (TextView)item.findViewById(R.id.item_count);
		if (count > 0) {
			title.setVisibility(View.VISIBLE);
			if (count > MAX_LINITATION_FOR_SHOW) {
				title.setText(OVER_MAX_LINITATION_STRING);
			}
			else {
				title.setText(String.valueOf(count));
			}
		}
		else {
			title.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens MessageInfoActivity with its own type; some types also pass an extra int
		// argument.
		switch (v.getId()) {
		case R.id.message_private:
			MessageInfoActivity.toMessageInfoActivity(this, MessageInfoActivity.TYPE_MESSAGE_PRIVATE);
			break;
			
			
		case R.id.message_new_fans:
			MessageInfoActivity.toMessageInfoActivity(this, MessageInfoActivity.TYPE_MESSAGE_NEW_FANS, userId);
			break;
			
			
		case R.id.message_like:
			MessageInfoActivity.toMessageInfoActivity(this, MessageInfoActivity.TYPE_MESSAGE_LIKE, 2);
			break;
			
			
		case R.id.message_review:
			MessageInfoActivity.toMessageInfoActivity(this, MessageInfoActivity.TYPE_MESSAGE_COMMENTS, 1);
			break;
			
			
		case R.id.message_commune:
			MessageInfoActivity.toMessageInfoActivity(this, MessageInfoActivity.TYPE_MESSAGE_CONMUNE);
			break;
		
		
		case R.id.ivLeft:
			finish();
			break;
		
		default:
			break;
		}
	}
	
}
