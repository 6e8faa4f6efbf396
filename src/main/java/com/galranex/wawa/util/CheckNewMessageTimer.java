/*
 * Polls the server for new messages on each tick of a CountDownTimer while the user is logged in.
 * Each successful check is broadcast through Events as an ACTION_UPDATE_ME intent carrying the
 * CheckNewMessage result; a failed check cancels the timer. onFinish does nothing, so polling
 * stops once millisInFuture runs out unless the caller starts the timer again.
 */
package com.galranex.wawa.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.galranex.wawa.Events;
import com.galranex.wawa.model.CheckNewMessage;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;

public class CheckNewMessageTimer extends CountDownTimer {
	
	private static final String TAG = "CheckNewMessageTimer";

	/**
	 * Intent message.
	 */
	public static final String ACTION_UPDATE_ME = "com.galranex.wawa.check.action.UPDATEME" ;
	public static final String ACTION_UPDATE_MAIN = "com.galranex.wawa.check.action.UPDATEMAIN";
	public static final String INTENT_MESSAGE = "intent_message" ;
	

	private Context ctx;

	public CheckNewMessageTimer(long millisInFuture, long countDownInterval
			,Context ctx) {

		super(millisInFuture, countDownInterval);
		this.ctx = ctx;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
		requestNewMessages();
	}

	private void requestNewMessages() {
		// Logged-out ticks send no request but leave the timer running.
		if (AppInfoUtil.isLogin()) {
			RequestClient
					.getInstance()
					.get(NetConstants.URL_CHECK_NEW_MESSAGE,
							new HttpSuccessDelegator<CheckNewMessage>(
									CheckNewMessage.class, ctx) {

								@Override
								public void onSuccess(CheckNewMessage msg) {					
									Intent intent = new Intent(ACTION_UPDATE_ME); 
									intent.putExtra(INTENT_MESSAGE, msg);
									Events.notifyEvent(intent);
								}

								@Override
								public void onFailure(ErrorResponse response) {
									// Cancelling stops all later ticks; triggerNow can still poll
									// once.
									CheckNewMessageTimer.this.cancel();
								}

								@Override
								public void onFinish() {
								}
							});
		}

	}
	
	// 立即刷新数据，不用等下一次计时
	public void triggerNow(){
		// Runs the same check outside the tick schedule without changing it.
		requestNewMessages();
	}
}
