/*
 * Tests uploading finished dubbings as user 10001. Each test begins with StandIn, a fresh upload
 * manager from AliOSSUploadManagerTest and an empty uploads table, and then opens the home
 * screen's fourth tab. queue writes a small JPEG cover, builds an exported UploadInfo with a
 * description and hands it to UploadManager under the chosen network type. works opens the user's
 * works page, and failedUploadList queues on mobile data to get a failed upload and opens its
 * list. The tests cover an upload showing in the works, a retry, a deletion and rows left by an
 * earlier run.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.AliOSSUploadManagerTest;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.widget.XRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Uploading finished dubbings, from the home screen's "mine" tab, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    private Activity home;
    /**
     * Rows written through this DAO outlive the test, so the table is emptied both before and
     * after each one.
     */
    private final UploadInfoDao uploads = new UploadInfoDao(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        UserInfo me = new UserInfo();
        me.uid = "10001";
        me.nickName = "小鱼配音";
        LoginManager.getInstance().setUserInfo(me);
        AliOSSUploadManagerTest.freshManager();
        // Emptied before the home screen starts, so no row is found and listed as left over.
        uploads.delete(uploads.queryAll("id", true));
        home = AppDriver.next(AppDriver.launch(), 100);
        home.findViewById(4).performClick();
        AppDriver.settle(10);
    }

    /** The database outlives the test (its helper is kept in a static field): the next tests find no uploads. */
    @After
    public void tearDown() throws Exception {
        uploads.delete(uploads.queryAll("id", true));
    }

    /** What the finishing screen hands the upload manager: the exported video and the cover it saved. */
    private static UploadInfo queue(int network) throws Exception {
        // The network type is set before the task is handed over, so the manager sees it when it
        // decides whether to send.
        AliOSSUploadManagerTest.network(network);
        File cover = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 54 by 30 JPEG at quality 80 gives a real cover file that can be decoded.
            Bitmap.createBitmap(54, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // 512 * 1024 = 524288 bytes as the video's size.
        UploadInfo info = AliOSSUploadManagerTest.exported("dub.mp4", 512 * 1024, cover.getPath());
        info.setDesc("我的告白配音");
        UploadManager.getInstance().upload(new IUploadManager.UploadTask(info));
        return info;
    }

    /** The works page, from the "mine" tab. */
    private Activity works() throws Exception {
        home.findViewById(R.id.mine_text_products_container).performClick();
        return AppDriver.next(home, 50);
    }

    /** An upload refused on mobile data (uploads go on wifi only by default): its tip opens the upload list. */
    private Activity failedUploadList() throws Exception {
        queue(ConnectivityManager.TYPE_MOBILE);
        AppDriver.settle(1);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.txt_status);
        assertEquals("发布失败，去看看>", tip.getText().toString());
        tip.performClick();
        Activity list = AppDriver.next(home, 10);
        assertTrue(AppDriver.visibleTexts(list).contains("上传失败"));
        return list;
    }

    @Test
    public void aVideoGoesUpWithItsCoverAndShowsInTheUsersWorks() throws Exception {
        Activity works = works();
        queue(ConnectivityManager.TYPE_WIFI);
        ((XRecyclerView) works.findViewById(R.id.works_recycler)).setRefreshing(true);
        assertTrue(works.findViewById(R.id.ucenter_works_uploading).isShown());
        // One queued upload gives a count of 1.
        assertEquals("1", ((TextView) works.findViewById(R.id.mine_item_uploading_count)).getText().toString());

        // Up to 300 settle(1) steps, until the uploading row is gone.
        for (int i = 0; i < 300 && works.findViewById(R.id.ucenter_works_uploading).isShown(); i++) {
            AppDriver.settle(1);
        }
        AppDriver.settle(20);
        assertTrue(AppDriver.visibleTexts(works).contains("我的告白配音"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        UploadInfo done = uploads.queryAll("id", true).get(0);
        // Status 6 is what a finished upload ends with, here and after the retry.
        assertEquals(6, done.getStatus());
        // The cover is now a server path under /files/upload/ instead of the local file.
        assertTrue(done.getCover(), done.getCover().contains("/files/upload/"));
    }

    @Test
    public void aFailedUploadIsRetriedShowingItsProgress() throws Exception {
        Activity list = failedUploadList();
        // Wifi is set before the retry tap, so the retry is not refused like the first try.
        AliOSSUploadManagerTest.network(ConnectivityManager.TYPE_WIFI);
        list.findViewById(R.id.ll_content).performClick();
        AppDriver.settle(1);
        // The row must show the title, a date as three slash-separated numbers, and a percentage.
        assertTrue(AppDriver.visibleTexts(list).toString().matches(".*我的告白配音, \\d+/\\d+/\\d+, \\d+%.*"));
        // Waits until the empty view shows, meaning the list no longer holds the upload.
        for (int i = 0; i < 300 && !list.findViewById(R.id.view_empty).isShown(); i++) {
            AppDriver.settle(1);
        }
        assertTrue(AppDriver.visibleTexts(list).contains("暂无上传"));
        assertEquals(6, uploads.queryAll("id", true).get(0).getStatus());
    }

    @Test
    public void aFailedUploadIsDeleted() throws Exception {
        Activity list = failedUploadList();
        list.findViewById(R.id.material_item_view_delete_container).performClick();
        AppDriver.settle(5);
        assertTrue(AppDriver.visibleTexts(list).contains("暂无上传"));
        // countOf 0: the row is gone from the database, not only from the list.
        assertEquals(0, uploads.countOf());
    }

    @Test
    public void uploadsLeftUnfinishedAreListedAgainAfterARestart() throws Exception {
        // What a run that ended during an upload leaves: one going up at 40 %, one waiting.
        UploadInfo going = AliOSSUploadManagerTest.exported("going.mp4", 1000, "http://127.0.0.1/c.jpg");
        // Status 2 at 40 percent stands for one in progress; status 1 below stands for one
        // waiting.
        going.setStatus(2);
        going.setUploadPercent(40);
        uploads.saveOrUpdate(going);
        UploadInfo waiting = AliOSSUploadManagerTest.exported("waiting.mp4", 1000, "http://127.0.0.1/c.jpg");
        waiting.setStatus(1);
        uploads.saveOrUpdate(waiting);

        Activity works = works();
        // Both saved rows count as uploading: 2.
        assertEquals("2", ((TextView) works.findViewById(R.id.mine_item_uploading_count)).getText().toString());
        works.findViewById(R.id.ucenter_works_uploading).performClick();
        Activity list = AppDriver.next(works, 10);
        List<String> texts = AppDriver.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("going.mp4") && texts.contains("waiting.mp4") && texts.contains("40%"));
        // The first row by ascending id, the one saved at status 2, is now status 3, and the
        // manager is not running: unfinished uploads are listed, not resumed by themselves.
        assertEquals(3, uploads.queryAll("id", true).get(0).getStatus());
        assertFalse(UploadManager.getInstance().isRunning());
    }
}
