/*
 * Drives the material screens from the home screen: browsing and filtering the library, a
 * material's details and its product rank, searching materials, downloading with pause and resume
 * then deleting in the manager, and the quick-dub flow that downloads a material before starting
 * recording. Views are found by their visible text through text, click and row, and download state
 * is read from the DownloadManager singleton by URL. Download tests first grant storage, mount it
 * and report Wi-Fi; one of them holds the download slots with a local HttpServer so that a new
 * download stays waiting.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.widget.dialog.WanjuSelectDialog;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The material jobs, each from the app's start with the stand-in API host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialJobsTest {

    private static Activity home() throws Exception {
        return AppDriver.next(AppDriver.launch(), 100);
    }

    /** The shown view whose text is the given one. */
    static View text(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the shown text. */
    static void click(Activity activity, String label) {
        click(activity.getWindow().getDecorView(), label);
    }

    /**
     * Climbs from the matched view to the nearest clickable ancestor and clicks it; a label that
     * is not shown makes text return null and this fails with NullPointerException.
     */
    static void click(View root, String label) {
        View view = text(root, label);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The home screen's search logo opens the library, and settle gives its list time to load.
     */
    private static Activity library(Activity home) throws Exception {
        home.findViewById(R.id.home_search_logo).performClick();
        Activity library = AppDriver.next(home, 10);
        AppDriver.settle(30);
        return library;
    }

    @Test
    public void browseMaterialsAndFilterThemByCategory() throws Exception {
        Activity library = library(home());
        List<String> texts = AppDriver.visibleTexts(library);
        assertTrue(texts.contains("城墙上的告白"));
        assertTrue(texts.contains("今天吃竹笋"));
        // The category tab is reached by its label.
        click(library, "动画");
        AppDriver.settle(30);
        texts = AppDriver.visibleTexts(library);
        assertTrue(texts.contains("今天吃竹笋"));
        assertFalse(texts.contains("城墙上的告白"));
    }

    @Test
    public void materialDetailsShowTheRankOfItsProducts() throws Exception {
        Activity library = library(home());
        click(library, "城墙上的告白");
        Activity details = AppDriver.next(library, 10);
        AppDriver.settle(30);
        List<String> texts = AppDriver.visibleTexts(details);
        // the rank lists the most viewed product (880 views) before the other one (320)
        List<String> rank = texts.subList(texts.indexOf("排行榜"), texts.size());
        assertTrue(rank.indexOf("这段台词我练了一百遍") >= 0);
        assertTrue(rank.indexOf("这段台词我练了一百遍") < rank.indexOf("第一次尝试古装角色"));

        // The link with this label opens a list of the material's products.
        click(details, "更多");
        Activity more = AppDriver.next(details, 10);
        AppDriver.settle(20);
        texts = AppDriver.visibleTexts(more);
        assertTrue(texts.contains("这段台词我练了一百遍") && texts.contains("第一次尝试古装角色"));
    }

    @Test
    public void searchFindsMaterialsByTitle() throws Exception {
        Activity library = library(home());
        library.findViewById(R.id.series_search_container).performClick();
        Activity search = AppDriver.next(library, 10);
        EditText box = search.findViewById(R.id.home_search);
        box.setText("告白");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle(20);
        // Switches the results to the materials kind by its label, then expects one title and not
        // the other.
        click(search, "素材");
        AppDriver.settle(20);
        List<String> texts = AppDriver.visibleTexts(search);
        assertTrue(texts.contains("城墙上的告白"));
        assertFalse(texts.contains("师父别念了"));
    }

    /** The list row (a direct child of the list) that shows the title. */
    static View row(Activity activity, String title) {
        View view = text(activity.getWindow().getDecorView(), title);
        // Climbs until the parent is the RecyclerView, so the returned view is the whole row; a
        // title that is not shown fails with NullPointerException.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static DownloadStatus statusOf(Material material) {
        // Looks the entry up by the material's download URL; with no entry for it, reading status
        // throws NullPointerException.
        return DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getDownloadEntryByUrl(material.getDownloadUrl()).status;
    }

    /** Storage granted and mounted, on Wi-Fi: by default downloads are not allowed over mobile data. */
    private static void storageAndWifi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void downloadPauseResumeThenDeleteInTheManager() throws Exception {
        storageAndWifi();
        // three downloads the server holds keep every download slot busy, so the material's
        // download stays queued until they are let go
        CountDownLatch arrived = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each blocked handler its own thread; with the default executor the
        // handlers run one at a time, and the three requests could not all be held at once.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            arrived.countDown();
            try {
                // Each request waits at most 20 s, then gets a 404 with no body, so the slot
                // downloads end without data.
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        slow.start();
        try {
            Activity home = home();
            Activity library = library(home);
            for (int i = 0; i < 3; i++) {
                DownloadManager.getInstance(library).add(new DownloadEntry("http://127.0.0.1:" + slow.getAddress().getPort() + "/slot" + i));
            }
            // Proves all three slot downloads are in flight before the material's download is
            // added.
            assertTrue(arrived.await(10, TimeUnit.SECONDS));

            View row = row(library, "师父别念了");
            // The row carries its Material as a tag on the content view.
            Material material = (Material) row.findViewById(R.id.material_item_content).getTag(R.integer.category_key_data);
            row.findViewById(R.id.material_item_text_operation).performClick();
            AppDriver.settle(10);
            View progress = row.findViewById(R.id.material_item_progress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Waiting, as every slot is still busy; each click on the progress then toggles it to
            // pause and back to waiting.
            assertEquals(DownloadStatus.waiting, statusOf(material));
            progress.performClick();
            assertEquals(DownloadStatus.pause, statusOf(material));
            progress.performClick();
            assertEquals(DownloadStatus.waiting, statusOf(material));
            // Freeing the slots lets the material's download run.
            release.countDown();
            TextView operation = row.findViewById(R.id.material_item_text_operation);
            // Polls up to 100 settle steps until the operation button shows again, which here
            // marks the finished download.
            for (int i = 0; i < 100 && operation.getVisibility() != View.VISIBLE; i++) {
                AppDriver.settle(1);
            }
            assertEquals("配音", operation.getText().toString());
            assertEquals(DownloadStatus.done, statusOf(material));
            // The download directory must hold this file once the material is done.
            assertTrue(new File(DownloadManager.getDownloadDir(), "102/property.txt").exists());

            // The Mine page's material item opens the manager, where the header's right button,
            // the row, the delete action and the dialog's confirm button are clicked in turn.
            home.findViewById(R.id.mine_item_material_count).performClick();
            Activity manager = AppDriver.next(home, 10);
            AppDriver.settle(10);
            assertTrue(AppDriver.visibleTexts(manager).contains("师父别念了"));
            manager.findViewById(R.id.common_head_text_right).performClick();
            row(manager, "师父别念了").findViewById(R.id.material_item_content).performClick();
            click(manager, "删除(1)");
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            AppDriver.settle(20);
            assertFalse(AppDriver.visibleTexts(manager).contains("师父别念了"));
            // Deleting removes both the files on disk and the database record for the URL.
            assertFalse(new File(DownloadManager.getDownloadDir(), "102").exists());
            assertNull(new MaterialDao(manager).findByUrl(material.getDownloadUrl()));
        } finally {
            // Releasing in finally keeps the handler threads from sitting out their 20 s wait when
            // an assert fails, and stop(0) closes the server at once.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void quickDubDownloadsThePickedMaterialThenRecordsItAtOnce() throws Exception {
        storageAndWifi();
        Activity home = home();
        // The view tagged Integer.MAX_VALUE opens the select-dialog menu, whose mixvoice button
        // leads to quick dub.
        home.getWindow().getDecorView().findViewWithTag(Integer.MAX_VALUE).performClick();
        AtomicInteger menuClosed = new AtomicInteger();
        ((WanjuSelectDialog) ShadowDialog.getLatestDialog()).setOutDismissListener(d -> menuClosed.incrementAndGet());
        ShadowDialog.getLatestDialog().findViewById(R.id.mixvoice_btn).performClick();
        Activity quickDub = AppDriver.next(home, 10);
        AppDriver.settle(20);
        // The menu must close exactly once when quick dub opens.
        assertEquals(1, menuClosed.get());
        // on wifi the first material's preview plays at once, to its own end
        assertEquals(Arrays.asList("冻柠茶走甜", "00:14", "00:14"), VideoDetailsActivityTest.player(quickDub).subList(1, 4));
        assertTrue(AppDriver.visibleTexts(quickDub).contains("重新播放"));
        click(quickDub, "港式茶餐厅");
        quickDub.findViewById(R.id.recommend_action_right_layout).performClick();
        Intent record = null;
        // getNextStartedActivity consumes each started intent, so polling skips any without a
        // component; if all 100 rounds fail, record stays null and the next line throws.
        for (int i = 0; i < 100 && (record == null || record.getComponent() == null); i++) {
            AppDriver.settle(1);
            record = shadowOf(quickDub).getNextStartedActivity();
        }
        // The started Intent carries the picked Material as the bean extra.
        Material picked = (Material) record.getSerializableExtra("bean");
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(DownloadStatus.done, statusOf(picked));

        // downloaded now: picking it again goes straight to recording
        quickDub.findViewById(R.id.recommend_action_right_layout).performClick();
        AppDriver.settle(5);
        // Only a short settle here, since no download is needed any more.
        record = shadowOf(quickDub).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(picked.getId(), ((Material) record.getSerializableExtra("bean")).getId());
    }

    @Test
    public void quickDubDownloadsAgainAMaterialWhoseDownloadWasCancelled() throws Exception {
        storageAndWifi();
        Activity home = home();
        home.getWindow().getDecorView().findViewWithTag(Integer.MAX_VALUE).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mixvoice_btn).performClick();
        Activity quickDub = AppDriver.next(home, 10);
        AppDriver.settle(20);
        // Reads the activity's private material field through reflection to learn which material
        // is shown.
        Material shown = ReflectionHelpers.getField(quickDub, "material");
        // its download was deleted from the manager while it ran
        DownloadManager.getInstance(quickDub).cancel(new DownloadEntry(shown.getDownloadUrl()));
        quickDub.findViewById(R.id.recommend_action_right_layout).performClick();
        Intent record = null;
        for (int i = 0; i < 100 && (record == null || record.getComponent() == null); i++) {
            AppDriver.settle(1);
            record = shadowOf(quickDub).getNextStartedActivity();
        }
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The done status shows the material was downloaded again before recording started.
        assertEquals(DownloadStatus.done, statusOf(shown));
    }
}
