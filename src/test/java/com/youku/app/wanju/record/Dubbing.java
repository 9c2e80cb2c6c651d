package com.youku.app.wanju.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The start up to home, and a material downloaded by the app's download manager from the stand-in host. */
public final class Dubbing {

    public static Activity home() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.next(AppDriver.launch(), 100);
    }

    /** The next activity the shown one starts, with its window focused as Android focuses it. */
    public static Activity next(Activity from) throws Exception {
        return focused(AppDriver.next(from, 10));
    }

    public static Activity start(Intent intent) throws Exception {
        return focused(AppDriver.start(intent));
    }

    private static Activity focused(Activity activity) throws Exception {
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        AppDriver.settle(20);
        return activity;
    }

    /** The record screen for the downloaded material, with both roles chosen. */
    public static Activity bothRoles(Activity home, long material) throws Exception {
        RecordActivity.launch(home, downloaded(material));
        Activity record = next(home);
        click(record, R.id.ll_double_speaker);
        return record;
    }

    /** Dubs the whole material with both roles on the record screen: the intent it starts the editing screen with. */
    public static Intent dubbed(Activity home, long material) throws Exception {
        Activity record = bothRoles(home, material);
        click(record, R.id.ll_record);
        for (int i = 0; i < 300; i++) {
            AppDriver.settle(1);
            Intent render = shadowOf(record).getNextStartedActivity();
            if (render != null && render.getComponent() != null) {
                return render;
            }
        }
        return null;
    }

    /** Dubs the material, then goes on from the editing screen to the finishing screen. */
    public static Activity completing(Activity home, long material) throws Exception {
        Activity render = start(dubbed(home, material));
        click(render, R.id.txt_next);
        return next(render);
    }

    /** A finger dragging the view from its middle by dx, dy pixels. */
    public static void drag(Activity activity, View view, int dx, int dy) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppDriver.settle(1);
    }

    /** A tap, after the 100 ms the screens take between taps. */
    public static void click(View view) throws Exception {
        Thread.sleep(150);
        view.performClick();
        AppDriver.settle(2);
    }

    public static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    public static Material downloaded(long id) throws Exception {
        StandIn.Answer<ApiResponse<MaterialResponse>> answer = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetails(id, answer);
        Material material = answer.body().data.materialList.get(0);
        DownloadEntry entry = new DownloadEntry(material.getDownloadUrl());
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).add(entry);
        for (int i = 0; i < 300 && entry.status != DownloadEntry.DownloadStatus.done; i++) {
            AppDriver.settle(1);
            entry = DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getDownloadEntryByUrl(material.getDownloadUrl());
        }
        material.downloadEntry = entry;
        material.outputPath = entry.getLocalFilePath();
        return material;
    }
}
