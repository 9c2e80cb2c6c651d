/*
 * Uses the home, tab, player and find helpers of VideoDetailsActivityTest to open home on the "热榜"
 * tab and work its CardSlidePanel. The first test plays the top card, swipes it off to the right
 * with synthetic touch events, and plays again. It expects the player's entries 1 and 2 to hold
 * the next card's title and "00:01". The second test taps every card's title with nothing playing
 * and expects the opened screen to show the first card's description. The fixed qualifiers keep
 * the panel size, and so the swipe distance in pixels, the same on every run.
 */
package com.youku.app.wanju.fragment;

import static com.youku.app.wanju.activity.VideoDetailsActivityTest.find;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.home;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.player;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.cardslide.CardSlidePanel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rank tab on home: its cards play one after another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendFragmentTest {

    /** Taps the play button of the top card; the cards below ignore theirs. */
    private static void tapPlay(CardSlidePanel cards) throws Exception {
        // Children without a play button return null from find and are skipped; the settle
        // afterwards gives playback time to start.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View play = find(cards.getChildAt(i), v -> v.getId() == R.id.player_btn_play);
            if (play != null) {
                play.performClick();
            }
        }
        AppDriver.settle(30);
    }

    @Test
    public void swipingOnPlaysTheNextVideo() throws Exception {
        Activity home = home(null);
        tab(home, "热榜");
        CardSlidePanel cards = (CardSlidePanel) home.findViewById(R.id.image_slide_panel);
        tapPlay(cards);
        // Entries 1 and 2 of the player's list are compared with the top card's title and a time
        // of one second.
        assertEquals(Arrays.asList(cards.getDataList().get(0).title, "00:01"), player(home).subList(1, 3));

        long t = SystemClock.uptimeMillis();
        // The touch starts at the horizontal centre, a third of the way down.
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 3f;
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart, each 6% of the width further right, ending 60% across; on a
        // 720-pixel panel each step is 43.2 pixels, 432 in all.
        for (int i = 1; i <= 10; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + cards.getWidth() * 0.06f * i, y, 0));
        }
        // The finger lifts at the last move's point, 550 ms after going down.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x + cards.getWidth() * 0.6f, y, 0));
        AppDriver.settle(10);
        tapPlay(cards);
        // After the swipe, the data list's second entry is the card that plays.
        assertEquals(Arrays.asList(cards.getDataList().get(1).title, "00:01"), player(home).subList(1, 3));
    }

    /** Off Wi-Fi nothing autoplays; tapping the shown card's title opens that card's video. */
    @Test
    public void tappingACardWithNothingPlayingOpensItsDetails() throws Exception {
        Activity home = home(null);
        tab(home, "热榜");
        CardSlidePanel cards = (CardSlidePanel) home.findViewById(R.id.image_slide_panel);
        // Every card's title is tapped, and only the first card's video is expected to open.
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).findViewById(R.id.video_title).performClick();
        }
        // The details screen is the one started from home, taken with a wait of 10.
        Activity details = AppDriver.next(home, 10);
        assertTrue(AppDriver.visibleTexts(details).contains(cards.getDataList().get(0).desc));
    }
}
