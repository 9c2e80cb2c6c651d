/*
 * Screen that shows a TaskCenterFragment in the standard container layout, under the task centre
 * title.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.youku.app.wanju.R;
import com.youku.app.wanju.fragment.TaskCenterFragment;

/***
 * 任务中心
 */

public class TaskCenterActivity extends BaseActionFragmentActivity {

	public static void launch(Context context) {
		Intent it = new Intent(context, TaskCenterActivity.class);
		// A context that is not an Activity has no task to start into, so the new-task flag is
		// needed.
		if (!(context instanceof Activity)) {
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard_container_page);
		setTitle(getResources().getString(R.string.task_center_title));

		// On recreation the fragment manager restores the fragment, so adding it again would
		// duplicate it.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, new TaskCenterFragment());
			ft.commit();
		}
	}

	@Override
	public void onMenuClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
