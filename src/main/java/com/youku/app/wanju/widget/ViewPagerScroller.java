/*
 * A Scroller that ignores any duration it is handed. Every scroll runs for one settable duration,
 * which defaults to 600 ms, along a quintic ease-out curve.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {

    /**
     * Used by both startScroll overloads in place of the caller's duration.
     */
    private int mScrollDuration = 600;

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Computes (t-1)^5 + 1: 0 gives 0, 0.5 gives 0.96875 and 1 gives 1, so most of the
            // distance is covered early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPagerScroller(Context context) {
        super(context, sInterpolator);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped so that every scroll, including one with an explicit
        // duration, lasts mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
