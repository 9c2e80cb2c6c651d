/*
 * Shows the message center layout under a fixed title; menu clicks do nothing and handleMessage
 * returns false for every message.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.youku.app.wanju.R;

public class MessageCenterActivity extends BaseActionFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center_page);
		setTitle("我的消息");
	}
	@Override
	public void onMenuClick(View v) {

	}
	
	/**
	 * The parameter is already an Activity, so starting the intent does not depend on a new task.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MessageCenterActivity.class);
		if (!(activity instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
}
