/*
 * Shows the activities page with a fixed header title and no menu action, started through launch.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.youku.app.wanju.R;

public class ActivitiesActivity extends BaseActionFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_activities_page);
        // Set after setContentView so the header title view from BaseActionFragmentActivity has
        // been looked up; called earlier, the text would be dropped because the view is still
        // null.
        this.setTitle("精彩活动");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onMenuClick(View v) {

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivitiesActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
