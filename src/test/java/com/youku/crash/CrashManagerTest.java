/*
 * Launches the app, throws an uncaught exception on a named thread and reads the last record the
 * analytics tracker kept, which must carry the exception's class, message, thread name and
 * channel. A second test writes a zip whose comment holds a channel name, makes it the app's
 * package file and relaunches. The splash logo must then be shown, where without a channel it was
 * gone.
 */
package com.youku.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.ut.mini.UTAnalytics;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash reports go out through the user-tracking SDK's crash handler, with the channel of the package. */
@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

    @Test
    public void anUncaughtExceptionIsReportedWithTheChannel() throws Exception {
        AppDriver.launch();
        // The thread's name, recorder, is expected back in the report's thread field.
        Thread recorder = new Thread(() -> {
            throw new IllegalStateException("录音设备不可用");
        }, "recorder");
        recorder.start();
        // An uncaught exception is handled on the dying thread itself, so after join the report
        // has already been recorded.
        recorder.join();
        List<Map<String, String>> sent = UTAnalytics.getInstance().getDefaultTracker().getSent();
        // The report is taken from the end of the list, since earlier records may come from
        // launching the app.
        Map<String, String> report = sent.get(sent.size() - 1);
        assertEquals("1", report.get("event_id"));
        assertEquals(IllegalStateException.class.getName(), report.get("arg1"));
        assertTrue(report.get("arg2").contains("录音设备不可用"));
        assertEquals("recorder", report.get("thread"));
        assertEquals("youku", report.get("channel"));
    }

    /** A package without a channel is the default market; one written into the package shows its market's logo. */
    @Test
    public void theSplashShowsTheMarketOfTheChannelInThePackage() throws Exception {
        Activity splash = AppDriver.launch();
        // With the package as it is, no channel is found and the logo stays gone.
        assertEquals(View.GONE, splash.findViewById(R.id.start_image_platform_logo).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "channel.apk");
        // A minimal zip: one empty manifest entry, with the channel name written as the archive
        // comment.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("yingyongbao");
        }
        // Pointing sourceDir at this file makes the relaunched app read it as its own package and
        // find the channel in its comment.
        app.getApplicationInfo().sourceDir = apk.getPath();
        splash = AppDriver.launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_image_platform_logo).getVisibility());
    }
}
