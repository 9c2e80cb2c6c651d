/*
 * Writes a 10 s, 640 by 360 MP4 header to a path under external storage, starts MainActivity by an
 * explicit Intent and checks that its seek bar advances while playing and holds still after the
 * seek button is pressed.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Mp4Header;

/** The video editor's player screen, started by an Intent with its 10 s clip in place. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void seekBarFollowsPlayingAndStopsAtPause() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "test/huanle13/视频/欢乐颂13-去字幕.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), Mp4Header.of(10000, 640, 360));
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar);

        main.findViewById(R.id.play).performClick();
        AppDriver.settle(30);
        // The delta of 2 accepts any progress from 18 to 22, allowing for timing drift across
        // settle steps.
        assertEquals(20, bar.getProgress(), 2);
        main.findViewById(R.id.seek).performClick();
        AppDriver.settle(20);
        // The progress is sampled, then settled again; an unchanged value shows playback stopped.
        int paused = bar.getProgress();
        AppDriver.settle(20);
        assertTrue(paused >= 20);
        assertEquals(paused, bar.getProgress());
    }
}
