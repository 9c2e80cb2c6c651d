/*
 * Shows the about screen with a fixed version label. The back arrow and the user-agreement link
 * are wired to this activity's onClick, and the header comes from BaseToolsActivity's
 * setContentView.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.web.WebUtil;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;

public class AboutWanjuActivity extends BaseToolsActivity implements View.OnClickListener {
	private ImageView mine_item_setting_back;
	private TextView userAgreement;
	private TextView label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_wanju_layout);
		// Runs after setContentView because its findViewById calls need the inflated layout;
		// before that they return null and setText would throw.
		initView();
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, as Android requires when
	 * starting an activity from outside an activity task.
	 */
	public static void launch(Context activity) {
		Intent intent = new Intent(activity, AboutWanjuActivity.class);
		if (!(activity instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	public void initView() {
		mine_item_setting_back = (ImageView)findViewById(R.id.mine_item_setting_back);
		userAgreement = (TextView)findViewById(R.id.user_agreement);
		label = (TextView)findViewById(R.id.label);
		label.setText("1.4.8");
		mine_item_setting_back.setOnClickListener(this);
		userAgreement.setOnClickListener(this);
	}

	@Override
	public void onMenuClick(View v) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.mine_item_setting_back) {
			// Goes through BaseToolsActivity.onBackPressed, so leaving uses
			// WanjuUtils.goBackActivity.
			onBackPressed();
		} else if(id == R.id.user_agreement) {
			String url = ApiServiceManager.getApiAgreementUrl();
			// Opens the agreement address from ApiServiceManager in the in-app web page, titled
			// with the user_agreement string.
			WebUtil.load(this, url, getString(R.string.user_agreement));
		}
	}

}
