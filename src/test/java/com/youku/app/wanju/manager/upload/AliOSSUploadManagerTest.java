/*
 * Exercises the upload manager end to end on a Robolectric wifi network with a logged-in user:
 * queueing, progress, removal of the exported file, reuse of a token between uploads, and resuming
 * an unfinished upload from the database. setUp starts StandIn, sets the network, sets the user
 * and builds a new manager by clearing its static instance. The helpers exported and waitFor build
 * the inputs and poll for a status. tearDown empties the upload table so rows saved by one test
 * never reach the next.
 */
package com.youku.app.wanju.manager.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upload manager's rules, against the stand-in API host and its OSS host, on wifi and logged in. */
@RunWith(RobolectricTestRunner.class)
public class AliOSSUploadManagerTest {
    private IUploadManager manager;
    private final UploadInfoDao uploads = new UploadInfoDao(RuntimeEnvironment.getApplication());

    /** A new manager, as in a new run of the app (the instance is kept in a static field). */
    public static IUploadManager freshManager() throws Exception {
        // Clearing sInstance by reflection makes UploadManager.getInstance build a new
        // AliOSSUploadManager, so no queue or cached state carries over between tests.
        Field instance = AliOSSUploadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UploadManager.getInstance();
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports this as the active network, connected and of the given type; type is
        // a ConnectivityManager constant such as TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the finishing screen hands the manager: the exported video, its cover, the material. */
    public static UploadInfo exported(String name, int size, String cover) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Mixing name.hashCode into each byte gives files with different names different
            // content, even at the same size; the cast keeps only the low eight bits.
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        Files.write(video.toPath(), bytes);
        UploadInfo info = new UploadInfo();
        info.setTitle("城墙上的告白");
        info.setDesc(name);
        info.setCover(cover);
        info.setDuration(15000);
        info.setFilePath(video.getPath());
        info.setMid("101");
        info.setRid("1");
        info.setType(1);
        // The user id matches the uid given to the logged-in user in setUp.
        info.setUserId("10001");
        return info;
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        network(ConnectivityManager.TYPE_WIFI);
        UserInfo me = new UserInfo();
        me.uid = "10001";
        LoginManager.getInstance().setUserInfo(me);
        manager = freshManager();
    }

    /** The database outlives the test (its helper is kept in a static field): the next tests find no uploads. */
    @After
    public void tearDown() throws Exception {
        // queryAll returns every row, so this delete empties the table.
        uploads.delete(uploads.queryAll("id", true));
    }

    private static void waitFor(UploadInfo info, int status) throws Exception {
        // Polls for up to 300 settle steps and stops early once the status is reached; if it never
        // is, the assertion reports the last status seen.
        for (int i = 0; i < 300 && info.getStatus() != status; i++) {
            AppDriver.settle(1);
        }
        assertEquals(status, info.getStatus());
    }

    @Test
    public void aSecondUploadWaitsInTheQueueAndRunsWhenTheFirstIsDone() throws Exception {
        // The first file is 1 MiB, so it is still going up when the second is queued; the second
        // is small enough to finish quickly.
        UploadInfo first = exported("first.mp4", 1024 * 1024, "http://127.0.0.1/cover.jpg");
        UploadInfo second = exported("second.mp4", 1000, "http://127.0.0.1/cover.jpg");
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        manager.addUploadListener(new IUploadManager.UploadListener() {
            @Override
            public void onProgressUpdate(UploadInfo info, int percent) {
                if (info.getDesc().equals("first.mp4")) {
                    progress.add(percent);
                }
            }

            @Override
            public void onFailure(UploadInfo info, int errorCode, String errorMsg) {
            }
        });

        manager.upload(new IUploadManager.UploadTask(first));
        manager.upload(new IUploadManager.UploadTask(second));
        // Right after queueing, the second task is already held by the manager and carries status
        // 1 while the first is in flight.
        assertTrue(manager.contains(second));
        assertEquals(1, second.getStatus());

        waitFor(first, 6);
        waitFor(second, 6);
        // A first reported percent below 100 shows that progress arrives in steps and not only at
        // the end; the maximum must still reach 100.
        assertTrue(progress.get(0) < 100);
        assertEquals(100, (int) Collections.max(progress));
        // After the upload finishes, the exported video file is gone from disk.
        assertFalse(new File(first.getFilePath()).exists());
        assertFalse(manager.isRunning());
    }

    @Test
    public void theTokenIsKeptForTheNextUpload() throws Exception {
        UploadInfo first = exported("first.mp4", 1000, "http://127.0.0.1/cover.jpg");
        manager.upload(new IUploadManager.UploadTask(first));
        waitFor(first, 6);

        // The token came through the main looper; the next upload goes up without it.
        UploadInfo second = exported("second.mp4", 1000, "http://127.0.0.1/cover.jpg");
        manager.upload(new IUploadManager.UploadTask(second));
        // Waiting with Thread.sleep instead of AppDriver.settle leaves the main looper unrun, so a
        // vid can only appear if the upload goes ahead without anything from that looper.
        for (int i = 0; i < 300 && second.getVid() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(second.getVid());
        waitFor(second, 6);
    }

    @Test
    public void aFailedCommitIsRetriedWithoutSendingTheVideoAgain() throws Exception {
        UploadInfo info = exported("sent.mp4", 1000, "http://127.0.0.1/cover.jpg");
        // The row gets a vid and status 8, and its video file is then deleted, so the upload can
        // only reach status 6 if the manager carries on from the saved row without reading the
        // file.
        info.setVid("uploads/10001/sent.mp4");
        info.setStatus(8);
        new File(info.getFilePath()).delete();
        uploads.saveOrUpdate(info);

        manager.upload(new IUploadManager.UploadTask(info));
        waitFor(info, 6);
        assertNotNull(info.getCloudId());
        // An empty getUnComplete shows that the database row saved above no longer counts as
        // unfinished.
        assertTrue(uploads.getUnComplete().isEmpty());
    }
}
