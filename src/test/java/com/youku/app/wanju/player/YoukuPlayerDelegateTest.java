/*
 * Checks how the player delegate reacts to a user pause, lifecycle calls, the end of playback and
 * stream errors, with Robolectric's ShadowMediaPlayer underneath. play builds a bare activity with
 * a FrameLayout container, gets a delegate from PlayerManager and starts a video URL derived from
 * the wanju.api.url system property. It keeps the shadow of the created media player in media so
 * that tests can fire its error listener. Time moves on through AppDriver.settle, and what the
 * user sees is read back with AppDriver.visibleTexts.
 */
package com.youku.app.wanju.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.player.config.PlayerManager;
import com.youku.player.IPlayerDelegate;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The delegate's rules for play, pause, completion and errors, on the system media player. */
@RunWith(RobolectricTestRunner.class)
public class YoukuPlayerDelegateTest {
    /**
     * Swapping the /v1.0/ path segment of the API URL for /files/video/ gives the base under which
     * each product's mp4 is requested.
     */
    private static final String FILES = System.getProperty("wanju.api.url").replace("/v1.0/", "/files/video/");

    private Activity activity;
    private ShadowMediaPlayer media;

    /** Plays a seeded product's video from the stand-in host: product_1001 lasts 15 s, product_1005 8 s. */
    private IPlayerDelegate play(String product) throws Exception {
        // The listener must be set before the delegate creates its media player, or media would
        // stay null.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        IPlayerDelegate delegate = PlayerManager.getPlayerDelegate(activity, container);
        delegate.play(FILES + product + ".mp4", "title", null);
        AppDriver.settle(20);
        return delegate;
    }

    @Test
    public void userPauseHoldsThroughResumeAndErrorsUntilStart() throws Exception {
        IPlayerDelegate delegate = play("product_1001");
        assertTrue(delegate.isPlaying());
        delegate.pause();
        delegate.onPause();
        delegate.onResume();
        // An error that arrives after a user pause must neither restart playback nor show the
        // retry text.
        media.invokeErrorListener(100, 0);
        AppDriver.settle(70);
        assertFalse(delegate.isPlaying());
        assertTrue(delegate.isUserPause());
        assertFalse(AppDriver.visibleTexts(activity).contains("视频加载失败，点击重试"));

        // Only an explicit start lifts the user pause.
        delegate.start();
        AppDriver.settle(20);
        assertTrue(delegate.isPlaying());
    }

    @Test
    public void endCompletesAndStaysStoppedOnResume() throws Exception {
        IPlayerDelegate delegate = play("product_1005");
        // Together with the 20 steps taken in play, 70 steps do not reach the end of product_1005,
        // while the 20 further steps below do.
        AppDriver.settle(50);
        assertFalse(delegate.isComplete());
        AppDriver.settle(20);
        assertTrue(delegate.isComplete());
        assertTrue(AppDriver.visibleTexts(activity).contains("重新播放"));
        // A pause and resume after the end must leave playback stopped instead of starting the
        // clip again.
        delegate.onPause();
        delegate.onResume();
        AppDriver.settle(20);
        assertFalse(delegate.isPlaying());
    }

    @Test
    public void streamThatFailsShowsErrorViewAfterSixSeconds() throws Exception {
        // Registering an IOException for this exact data source makes ShadowMediaPlayer fail when
        // that URL is set, so the stream never plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FILES + "product_1001.mp4"), new IOException("no stream"));
        IPlayerDelegate delegate = play("product_1001");
        // At 50 steps after the play call the error view is still absent, and at 70 it is the only
        // visible text; the two checks bracket the delay given in the test name.
        AppDriver.settle(30);
        assertFalse(AppDriver.visibleTexts(activity).contains("视频加载失败，点击重试"));
        AppDriver.settle(20);
        assertEquals(Collections.singletonList("视频加载失败，点击重试"), AppDriver.visibleTexts(activity));
        assertFalse(delegate.isPlaying());
    }
}
