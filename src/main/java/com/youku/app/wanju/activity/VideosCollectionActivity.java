/*
 * Lists the videos of one collection. launch puts the collection id and title in the intent, and
 * onCreate reads them, sets the title and hosts a VideosFragment for that id in the container.
 * Without a collection id, it shows a warning and backs out.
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
import com.youku.app.wanju.fragment.VideosFragment;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.StringUtil;

public class VideosCollectionActivity extends BaseActionFragmentActivity {

    public static void launch(Context ctx, String collectionId, String title) {
        Intent intent = new Intent(ctx, VideosCollectionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("collectionId", collectionId);

        // A context that is not an Activity needs the new-task flag to start an activity.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    private String collectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_container_page);

        // getStringExtra returns null for a missing extra, so this default survives only if
        // reading the intent throws.
        String title = "视频合集";

        try {
            title = getIntent().getStringExtra("title");
            collectionId = getIntent().getStringExtra("collectionId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isNull(collectionId)) {
            ToastUtil.showWarning("抱歉，暂时不能打开页面");
            // Closes the screen right after the warning.
            onBackPressed();
        } else {

            setTitle(title);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            VideosFragment activitiesFragment = VideosFragment.createInstance(collectionId);
            // The fragment is added only on the success branch; the early exit leaves the
            // container empty. A recreated screen keeps the fragment it restored.
            if (savedInstanceState == null) {
                transaction.add(R.id.container, activitiesFragment);
            }

            transaction.commit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is consumed here.
        return false;
    }

    @Override
    public void onMenuClick(View v) {

    }
}
