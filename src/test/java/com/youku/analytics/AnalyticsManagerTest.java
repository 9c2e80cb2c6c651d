/*
 * Robolectric tests that analytics reach the tracker from real screens and that the offline event
 * cache is stored encrypted. The first test drives the launched app to home, taps through to
 * settings and reads the tracker's sent list. The second round-trips a JSON event list through
 * StorageTools and then deletes it.
 */
package com.youku.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ut.mini.UTAnalytics;
import com.youku.analytics.utils.StorageTools;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void pageViewsAndClicksFromTheScreensReachTheTracker() throws Exception {
        // Home is the activity the launcher screen starts within 100 steps of 100 ms.
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        home.findViewById(4).performClick();
        AppDriver.settle(10);
        // This click only records the start intent, so the settings activity is built from that
        // intent here and taken through create, resume and pause before the sent list is read.
        home.findViewById(R.id.mine_item_setting_count).performClick();
        Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause();

        List<Map<String, String>> sent = UTAnalytics.getInstance().getDefaultTracker().getSent();
        Map<String, String> click = new HashMap<>();
        click.put("page", "mine_tab");
        click.put("event", "mine_setclick");
        // With sent.toString() as the message, a failure shows every recorded hit.
        assertTrue(sent.toString(), sent.contains(click));
        // A page view is expected to carry only the page key, set to the activity's class name.
        assertTrue(sent.toString(), sent.contains(Collections.singletonMap("page", SettingActivity.class.getName())));
    }

    @Test
    public void theOfflineEventStoreKeepsItsFileEncryptedUntilCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String events = "[{\"page\":\"mine_tab\",\"event\":\"mine_setclick\"}]";
        assertTrue(StorageTools.writeToLocalCache(app, events, true));
        File file = app.getFileStreamPath("analytics_agent_cache_" + app.getPackageName());
        // The event name must not appear in the file's raw bytes, yet the store must read back the
        // exact string.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("mine_setclick"));
        assertEquals(events, StorageTools.getLocalCache(app));
        StorageTools.deleteLocalCache(app);
        assertFalse(file.exists());
        // After deletion, a read gives null, not an empty string.
        assertNull(StorageTools.getLocalCache(app));
    }
}
