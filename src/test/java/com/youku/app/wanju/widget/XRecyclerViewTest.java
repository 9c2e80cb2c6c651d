/*
 * Drives the home feed's list with synthetic touches. A downward drag starts a refresh that ends
 * once the app settles, and scrolling past the end loads the next page until the list shows its
 * no-more text.
 */
package com.youku.app.wanju.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class XRecyclerViewTest {

    @Test
    public void pullRefreshesTheHomeFeedAndItsEndLoadsTheNextPage() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        XRecyclerView feed = (XRecyclerView) home.findViewById(R.id.standard_recycleview);

        long t = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves in 20-pixel steps from 120 to 500 make a 400-pixel drag from the touch-down at
        // 100, which the next assert shows is enough to start a refresh.
        for (int y = 120; y <= 500; y += 20) {
            feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(feed.isLoadingRefresh());
        AppDriver.settle(20);
        assertFalse(feed.isLoadingRefresh()); // the feed's answer to onRefresh ended it

        // The 30000-pixel scroll reaches the end of the first page; after the load settles, a
        // further scroll brings the footer with its no-more text into view.
        feed.smoothScrollBy(0, 30000);
        AppDriver.settle(20);
        feed.scrollBy(0, 500);
        // the stand-in's second page of the seeded feed is empty
        assertTrue(AppDriver.visibleTexts(home).contains("没有更多了"));
    }
}
